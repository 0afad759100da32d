package app.lm.timesAppAdds;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the app list: icon, label, package, cumulative time and a lock or clock mark on the
 * row's background colour. A separator row shows its title as a section header. With ignoreAll
 * (the information dialog) a row shows its icon, title and value only.
 */
public class CustomListAdapter extends ArrayAdapter<RowItem> {

	boolean ignoreAll = false;

	public CustomListAdapter(Context context, List<RowItem> items) {
		super(context, R.layout.list_item, items);
	}

	public void setIgnoreAll(boolean ignoreAll) {
		this.ignoreAll = ignoreAll;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
		RowItem item = getItem(position);
		boolean seperator = item.getIsSeperator();

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		icon.setImageDrawable(item.getImageId());
		icon.setVisibility(seperator ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		TextView desc = (TextView) convertView.findViewById(R.id.desc);
		desc.setText(item.getDesc());
		desc.setVisibility(seperator || ignoreAll ? View.GONE : View.VISIBLE);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		time.setText(item.getTime());
		time.setVisibility(seperator ? View.GONE : View.VISIBLE);

		ImageView mark = (ImageView) convertView.findViewById(R.id.mark);
		if (item.getIsLocked())
			mark.setImageResource(R.drawable.lock);
		else if (item.getIsTime())
			mark.setImageResource(R.drawable.clock);
		else
			mark.setImageDrawable(null);
		convertView.setBackgroundColor(seperator ? Color.LTGRAY : item.getBackground());
		return convertView;
	}
}
