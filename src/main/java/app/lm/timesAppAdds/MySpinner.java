/*
 * Shows and dismisses one cancelable "Loading..." spinner dialog through static calls.
 */
package app.lm.timesAppAdds;

import android.app.ProgressDialog;
import android.content.Context;

public class MySpinner 
{
	
	/**
	 * Single shared dialog; openProgress replaces the reference without dismissing one already
	 * shown.
	 */
	static ProgressDialog myProgress = null;
	public static void openProgress(Context context)
	{
		myProgress = new ProgressDialog(context);
		myProgress.setMessage("Loading...");
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setCancelable(true);
		myProgress.show();
	}
	
	public static void closeProgress()
	{
		// Safe to call when nothing is open.
		if (myProgress != null) myProgress.dismiss();
		
		myProgress = null;
	}
}
