/*
 * Static helpers used across the app: toasts, a throttled debug log, file writing and reading,
 * error logging, a time formatter and bitmap scaling. toast() keeps its state in the static ts and
 * strbase fields. logError() builds on createDirIfNotExists() and saveToFile().
 */
package app.lm.timesAppAdds;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;

public class ServiceRoutines {
	private static final int FIVE_MINUTES = 1000*60*5;
	private static long ts = 0;
	static String strbase = "";
	static boolean enabled = false;

	public static void toastNow(Context context, String message) {
		if (context != null)
			Toast.makeText(context, "LockApps:\n\n"+message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Does nothing unless enabled is set. The first call stores the time and buffers the message
	 * in strbase. Later calls within five minutes of that time are buffered, and the first call
	 * after five minutes is shown and restarts the window. A call exactly five minutes later is
	 * neither shown nor buffered.
	 */
	public static void toast(Context context, String message) {
		if(!enabled)
			return;
		if (ts == 0) {
			Date date = new Date();
			ts = date.getTime();
			strbase += ("\n" + message);
		} else {
			Date date = new Date();
			long tsNew = date.getTime();
			if (tsNew - ts > FIVE_MINUTES && context != null && message != null) {

				Toast.makeText(context, "LogLoc:\n\n" + message,
						Toast.LENGTH_LONG).show();
				ts = tsNew;
			} else if (tsNew - ts < FIVE_MINUTES)
				strbase += ("\n" + message);
		}
	}
	/**
	 * The pattern keeps at most four fractional digits, so 3.14159 gives "3.1416".
	 */
	public static String getTwoDigitsDouble(double val) {
		DecimalFormat df = new DecimalFormat("##.####");
		return df.format(val);
	}

	/**
	 * Returns true only if writing finished without an IOException. append chooses between adding
	 * to the file and replacing it.
	 */
	public static boolean saveToFile(String file, String data, boolean append) {
		boolean saved = false;
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
					file, append)));

			out.println(data);

			out.close();
			saved = true;
		} catch (IOException e) {

		}
		return saved;
	}

	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(path);
		if (!file.exists())
			if (!file.mkdirs()) {
				ret = false;
			}

		return ret;
	}

	/**
	 * Writes a timestamp, the exception and its numbered stack frames to path+file. The path is
	 * joined without a separator, so it must end with one. Any failure is swallowed.
	 */
	public static void logError(String path,String file, Exception e) {
		try {
			ServiceRoutines.createDirIfNotExists(path);
			StackTraceElement[] stack = e.getStackTrace();
			Date date = new Date();
			String out = "\n\n" + new Timestamp(date.getTime()) + ": "
					+ e;
			for (int i = 0; i < stack.length; i++)
				out += "\n" + (i + 1) + "] " + stack[i].toString();
			ServiceRoutines.saveToFile(
					path+ file,
					out, true);
		} catch (Exception n) {

		}

	}

	/**
	 * Returns "" for a missing file. Each non-empty line is followed by delim, so lines "a", "",
	 * "b" with "," give "a,b,". An exception stops reading and returns what was collected so far.
	 */
	public static String readFromFile(String _file, String delim) {
		File file = new File(_file);
		if (!file.exists())
			return "";
		String ret = "";
		String temp;
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			while (dis.available() != 0) {
				temp = dis.readLine();
				if (temp.length() != 0)
					ret += (temp + delim);

			}
			fis.close();
			bis.close();
			dis.close();
		} catch (Exception e) {
		}

		return ret;

	}

	/**
	 * Splits milliseconds into zero-padded hours, minutes and seconds. For example, 3725000
	 * becomes 3725 s, which is 1 hour with 125 s left, then 2 min 5 s, giving "01:02:05". Hours
	 * above 99 get more digits.
	 */
	public static String getTimeString(long time){
		time /=1000;
		long secs = time % 3600;
		long hours = (time - secs)/3600;
		time = secs;
		secs = time % 60;
		long min = (time - secs)/60;
		String minStr=min + "";
		if(min<10)
			minStr="0"+minStr;
		String secStr = secs+"";
		if(secs<10)
			secStr="0"+secStr;
		String hrStr = hours+"";
		if(hours<10)
			hrStr="0"+hrStr;
			
		String out = hrStr+":"+minStr+":"+secStr;
		return out;
	}
	/**
	 * Takes the smaller of the two ratios so the result fits both limits and keeps its shape. For
	 * example, 200x100 with max height 50 and max width 80 gives ratio 0.4 and a size of 80x40.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSizeHeight,
			float maxImageSizeWidth, boolean filter) {
		float ratio = Math.min(
				maxImageSizeWidth / realImage.getWidth(),
				maxImageSizeHeight / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		return Bitmap.createScaledBitmap(realImage, width, height,
				filter);
	}
}
