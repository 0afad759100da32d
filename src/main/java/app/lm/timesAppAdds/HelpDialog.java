/*
 * Shows the app's help in a plain dialog: it sets the dialoghelp layout, fills its text view with
 * short sections on marks, timeouts, settings and reset, and closes when its button is pressed.
 */
package app.lm.timesAppAdds;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class HelpDialog extends Dialog {

	public HelpDialog(Context context) {
		super(context);
		setContentView(R.layout.dialoghelp);
		TextView help = (TextView) findViewById(R.id.helptext);
		// Html.fromHtml turns the u and br tags into underlined headings and line breaks, so one
		// string carries all four sections.
		help.setText(Html.fromHtml("<u>Marks</u><br>A click on an app marks it: once a clock (blocked after a timeout), "
				+ "twice a lock (blocked at once), a third time nothing."
				+ "<br><br><u>Timeouts</u><br>A long click sets the app's own timeout, shows its information or resets its timers. "
				+ "Apps without their own timeout use the one in the settings."
				+ "<br><br><u>Settings</u><br>Absolute time counts from the first use of a marked app; otherwise each app's own time counts. "
				+ "New apps can be blocked as they are installed, and a floating lock can lock or unlock the app on top."
				+ "<br><br><u>Reset</u><br>Reset All Apps Timers starts every app's time again."));
		findViewById(R.id.helpbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
