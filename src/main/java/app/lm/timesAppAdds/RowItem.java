/*
 * Holds the data for one row of an app list: icon, title, description, time text, background and
 * flags for locked, time and separator rows. The first constructor builds a normal entry. The
 * second builds a separator with description "Seperator" and both flags false, and sets no time or
 * background.
 */
package app.lm.timesAppAdds;

import android.graphics.drawable.Drawable;

public class RowItem {
	private Drawable imageId;
	private int background;
	private String title;
	private String desc;
	private String time;
	private boolean isSeperator;
	private boolean isLocked;
	private boolean isTime;

	public RowItem(Drawable imageId, String title, String desc, String time,
			boolean isLocked, boolean isTime) {
		this.imageId = imageId;
		this.title = title;
		this.desc = desc;
		this.isLocked = isLocked;
		isSeperator = false;
		this.isTime = isTime;
		this.time = time;
	}

	public RowItem(Drawable imageId, String title) {
		this.title = title;
		isSeperator = true;
		this.imageId = imageId;
		desc = "Seperator";
		isLocked = false;
		isTime = false;

	}

	public void setTime(String _time) {
		this.time = _time;
	}

	public String getTime() {
		return time;
	}

	public Drawable getImageId() {
		return imageId;
	}

	public void setImageId(Drawable imageId) {
		this.imageId = imageId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public boolean getIsSeperator() {
		return isSeperator;
	}

	public void setIsSeperator(boolean isSeperator) {
		this.isSeperator = isSeperator;
	}

	public boolean getIsTime() {
		return isTime;
	}

	public void setIsTime(boolean isTime) {
		this.isTime = isTime;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	/**
	 * Joins title and description on two lines, so a separator shows "Seperator" as its second
	 * line.
	 */
	@Override
	public String toString() {
		return title + "\n" + desc;
	}
}
