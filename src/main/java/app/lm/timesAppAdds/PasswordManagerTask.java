/*
 * Shows a full-screen overlay dialog that asks for the lock password before a chosen app is used,
 * and walks the user through setting, confirming, changing and recovering that password. The
 * integer setNew holds the current step of a small state machine. start() picks step 1 (new
 * password) or -1 (existing password) from what PassDB holds, and the login button's listener
 * moves on through 1→2→3 or -1→4. The static result and done fields are shared with the rest of
 * the service. done() passes result to handleResult(), which either records the unlocked app in
 * MyService.lockFirstTime or sends the user to the home screen.
 */
package app.lm.timesAppAdds;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.SecureRandom;

@SuppressLint("Instantiatable")
public class PasswordManagerTask extends Dialog {
	/**
	 * 0 means nothing is unlocked yet, 1 means a correct or newly set password, and -1 means the
	 * recovery path; init() and start() reset it to 0.
	 */
	public static int result = 0;
	public static int minPassSize = 4;
	static boolean started = false;
	/**
	 * Guards done() so that handleResult() runs once per prompt; init() and onStart() clear it.
	 */
	static boolean done = false;
	ImageButton change;
	ImageButton login;
	public PassDB passDB;
	public ContentProviderClient passDbClient;
	String myPass = "";
	/**
	 * The current step: 1 is enter new, 2 is confirm, 3 is email, 4 is recovery email and -1 is
	 * existing password. It is set to 0 just before start() picks a fresh step.
	 */
	int setNew = 0;
	public final int max_retries = 5;
	/**
	 * Starts at 1, so the first prompt reads "(Retries: 1/5)". Five wrong entries raise it to 6,
	 * past max_retries, which switches to recovery.
	 */
	private int retries = 1;
	TextView title;
	EditText password;
	boolean changePass = false;
	/**
	 * start() sets this once a change request finds a stored password. While it is true, the login
	 * button checks the old password instead of clearing it.
	 */
	boolean inChangeFlow = false;
	String changeStr = "";
	public boolean newPass = false;
	String appName = "";
	Drawable icon = null;
	String email = "";
	int serial = 0;
	boolean showing = false;
	Context context;

	public PasswordManagerTask(Context context, String app) {
		super(context, R.style.Theme_Transparent);
		this.context = context;
		appName = app;
		this.init();
		// The title feature must be requested before onStart() sets the content view, so this call
		// comes first.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A system alert window lets the prompt appear above whatever app is in front.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		this.onStart();
		this.show();
		// The layout is applied after show() so that the shown window fills the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

	}

	/**
	 * Reuses this dialog for another package and resets the step state before showing it again.
	 */
	public void restart(String app) {
		appName = app;
		this.init();
		this.onStart();
		this.show();
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

	}

	private void init() {
		PasswordManagerTask.result = 0;
		retries = 1;
		setNew = 0;
		PasswordManagerTask.done = false;

	}

	void setChangeButtonStat(boolean stat) {
		change.setEnabled(stat);
		change.setVisibility(stat ? View.VISIBLE : View.INVISIBLE);

	}

	public void onStart() {
		showing = true;
		passDbClient = context
				.getContentResolver()
				.acquireContentProviderClient(
						Uri.parse("content://" + PassDB.PROVIDER_NAME));

		/** The provider instance is only available when it runs in this process */
		if (passDbClient != null) {
			passDB = (PassDB) passDbClient.getLocalContentProvider();
			// The client is released at once; only the provider reference is kept for later reads
			// and writes.
			passDbClient.release();
		}

		done = false;
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View main = inflator.inflate(R.layout.login_transparent, null);
		setContentView(main);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		if (appName == null || appName.length() == 0)
			appName = "";
		else {
			// The icon comes from the package's launch activity. A package without one, or one
			// that is not found, leaves the icon view unchanged.
			Intent i = context.getPackageManager().getLaunchIntentForPackage(
					appName);
			if (i != null) {
				try {
					icon = context.getPackageManager().getActivityIcon(i);
					ImageView img = (ImageView) findViewById(R.id.appIcon);
					img.setImageDrawable(icon);
				} catch (PackageManager.NameNotFoundException e1) {
					icon = null;
				}
			}

		}
		title = (TextView) findViewById(R.id.textView1);
		password = (EditText) findViewById(R.id.editText1);
		change = (ImageButton) findViewById(R.id.button2);
		change.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				started = true;
				// A second press during a change does nothing. changeStr is added to the
				// existing-password prompt.
				if (!changePass) {
					changeStr = "Before password change";

					changePass = true;
					init();
					start();
				}

			}
		});
		login = (ImageButton) findViewById(R.id.button1);
		login.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				started = true;
				// Reached when a change was requested but start() found no stored password that is
				// long enough. The change flag is dropped and a new password is set from scratch.
				if (changePass && !inChangeFlow) {
					changePass = false;

					setPassword("");
					init();
					start();

				} else {
					login.cancelPendingInputEvents();
					if (setNew == 1) {// password set first time
						myPass = password.getText() + "";
						// Example: with minPassSize 4, "abc" is rejected and start() returns to
						// step 1, because nothing was stored.
						if (myPass.length() < minPassSize) {
							password.setText("");
							ServiceRoutines
									.toastNow(context,
											"Passsword should contain at least than "
													+ minPassSize
													+ " characters");
							setNew = 0;
							start();

						} else
							newPassSecond();
					} else if (setNew == 2) {// set it second time;

						String pass = password.getText() + "";

						// On a mismatch, start() still finds no stored password and goes back to
						// step 1, so both entries must be typed again.
						if (!pass.equals(myPass)) {
							password.setText("");
							setNew = 0;
							start();
						} else {
							result = 1;
							setPassword(pass);
							password.setText("");
							// Switches to plain visible text input for the email step that
							// follows.
							password.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							setEmail();
						}
					} else if (setNew == 3) {// set my email
						email = password.getText() + "";
						setEmail(email.trim());
						done();

					} else if (setNew == 4) {// ask for password by mail

						email = (password.getText() + "").trim();
						String serEmail = getEmail();
						// Both values must be non-empty, so recovery fails when no email was ever
						// stored.
						if (!email.equals(serEmail) || email.length() == 0
								|| serEmail.length() == 0) {
							ServiceRoutines
									.toastNow(
											context,
											("The email doesn't match to the email supplied when the password was set"));
						} else {
							// A new random password is mailed, never the one the user chose.
							String newPassword = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
							setPassword(newPassword);
							Mail mail = new Mail(context);
							mail.sendMail(email, "TimesApp Password",
									"Password is: " + newPassword);

							ServiceRoutines.toastNow(context,
									"The password was sent to your email");
						}
						// Whether or not the email matched, result -1 makes handleResult() send
						// the user to the home screen.
						result = -1;
						done();
					} else if (setNew == -1) {// password exists
						String pass = password.getText() + "";

						if (pass.equals(myPass)) {
							result = 1;
							// During a change, a correct old password clears the stored one, so
							// start() then asks for a new password.
							if (changePass) {
								setPassword("");
								init();
								start();
							} else
								done();
						} else {
							retries++;
							// Example: wrong entries raise retries to 2, 3, 4, 5 and then 6. The
							// fifth wrong entry makes it 6 and opens email recovery.
							if (retries > max_retries) {
								password.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								enterEmail();

							} else {
								((Vibrator) context
										.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
								existing();
							}
						}
					}
				}
			}
		});

		start();
	}

	private void done() {
		// Dismissing the dialog fires onStop(), which calls done() again. The flag makes that
		// second call only hide the dialog, so handleResult() runs once.
		if (done) {
			MyService.runPopUp = false;
			hideMe();

		} else {

			done = true;
			handleResult();
			hideMe();
		}

	}

	public void hideMe() {
		// Acts only while the dialog is shown. Any exception from dismiss() is swallowed.
		if (this.isShowing()) {
			this.showing = false;
			MyService.runPopUp = false;
			try {
				this.dismiss();
			} catch (Exception e) {
				System.out.println("asdsad");
			}

		}
	}

	private void newPassFirst() {
		setNew = 1;
		title.setText("Set new password");
	}

	private void newPassSecond() {
		setNew = 2;
		password.setText("");
		title.setText("Confirm Password");
	}

	private void setEmail() {
		setNew = 3;
		title.setText("Enter Email (for password recovery)");
	}

	private void existing() {
		setNew = -1;
		password.setText("");
		title.setText("Enter Password " + changeStr + " " + "(Retries: "
				+ retries + "/" + max_retries + ")");
	}

	private void enterEmail() {
		setNew = 4;
		password.setText("");
		title.setText("Enter email address for getting the password");
	}

	private void retry() {
		setNew = -1;
		password.setText("");
		title.setText("ReEnter Password");
	}

	/**
	 * Each call hides the change button, resets the counters and chooses the step from the stored
	 * password. A value shorter than minPassSize, including the "" and " " markers from
	 * getPassword(), means a new password must be set.
	 */
	public void start() {
		setChangeButtonStat(false);
		retries = 1;
		result = 0;
		String pass = getPassword();
		if (pass.length() < minPassSize) {
			newPassFirst();
			newPass = true;

		} else {
			if (changePass)
				changePass = inChangeFlow = true;
			myPass = pass;

			existing();

		}

	}

	public void setHome() {
		Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
		startHomescreen.addCategory(Intent.CATEGORY_HOME);
		startHomescreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startHomescreen);
		this.hideMe();
	}

	/**
	 * Results 0 and -1 both leave the locked app by launching the home screen. Any other value
	 * records appName in MyService.lockFirstTime when it is not empty, then clears result.
	 */
	public void handleResult() {
		if (result == -1) {
			this.hideMe();
			this.setHome();

		} else if (result == 0) {
			this.hideMe();
			this.setHome();

		} else {
			if (appName.length() != 0)

				MyService.lockFirstTime = appName;
			result = 0;

		}

	}

	/**
	 * Leaving the dialog by any route counts as finishing it, so a result still at 0 sends the
	 * user home.
	 */
	public void onStop() {
		super.onStop();
		done();
	}

	/**
	 * Returns "" when nothing is stored (PassDB gives null or "empty"). Returns " " when PassDB is
	 * missing or holds an empty string. Both are shorter than minPassSize, so start() treats them
	 * as no password.
	 */
	public String getPassword() {
		String ret;
		if (passDB == null) {
			ret = " ";
		} else {
			ret = passDB.manipulate(PassDB.TYPE.GET, "password", null, 1);
			if (ret == null || ret.equals("empty"))
				ret = "";
			else if (ret.length() == 0)
				ret = " ";
		}

		return ret;
	}

	/**
	 * Uses the same mapping as getPassword(), for the recovery email.
	 */
	public String getEmail() {
		String ret;
		if (passDB == null) {
			ret = " ";
		} else {
			ret = passDB.manipulate(PassDB.TYPE.GET, "email", null, 1);
			if (ret == null || ret.equals("empty"))
				ret = "";
			else if (ret.length() == 0)
				ret = " ";
		}

		return ret;
	}

	/**
	 * Uses ADD only when getPassword() reports nothing stored (""). Otherwise MODIFY overwrites
	 * the existing row, including an empty one reported as " ".
	 */
	public void setPassword(String pass) {
		String password = getPassword();
		if (password == null || password.length() == 0)
			passDB.manipulate(PassDB.TYPE.ADD, "password", new String[] { pass }, 0);
		else
			passDB.manipulate(PassDB.TYPE.MODIFY, "password", new String[] { pass }, 0);

	}

	/**
	 * Mirrors setPassword() for the email entry.
	 */
	public void setEmail(String _email) {
		String email = getEmail();
		if (email == null || email.length() == 0)
			passDB.manipulate(PassDB.TYPE.ADD, "email", new String[] { _email }, 0);
		else
			passDB.manipulate(PassDB.TYPE.MODIFY, "email", new String[] { _email }, 0);

	}

}
