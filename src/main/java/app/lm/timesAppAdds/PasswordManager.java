/*
 * Shows a lock screen that either sets up a password or checks one, keeping the password and a
 * recovery email as the rows named "password" and "email" in the PassDB provider. One login button
 * drives a state machine kept in setNew: 1 and 2 take and confirm a new password, 3 takes the
 * recovery email, -1 checks the stored password, and 4 takes the email after too many failed tries
 * and mails a new random password. start() reads the stored password and chooses between setting
 * one up and asking for it. done() hands result and newPass back to the caller and ends the
 * activity. The static running flag keeps a second instance from building its screen while one is
 * active.
 */
package app.lm.timesAppAdds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.SecureRandom;

public class PasswordManager extends Activity {

	/**
	 * -1 means not verified and 1 means set or verified; done() returns it as the "result" extra
	 * and uses it to choose between finishing and opening MainActivity.
	 */
	public static int result = -1;
	public static int minPassSize = 4;
	static boolean running = false;
	public PassDB passDB;
	EditText password;
	Context context;
	String myPass = "";
	int setNew = 0;
	ImageButton login;
	ImageButton change;
	public final int max_retries = 5;
	/**
	 * Counts from 1 so the title shows "1/5" on the first try; the fifth wrong entry raises it to
	 * 6, which exceeds max_retries and switches to email recovery.
	 */
	private int retries = 1;
	TextView title;
	boolean changePass = false;
	boolean inChangeFlow = false;
	String changeStr = "";
	public boolean newPass = false;
	String appName = "";
	Drawable icon = null;
	String email = "";
	boolean done = false;
	ProgressDialog myProgress = null;

	public PasswordManager() {
	}

	/**
	 * Called by start(), so each pass through the flow begins with a blank field, fresh retries
	 * and state 0.
	 */
	private void init() {
		result = -1;
		if (password!=null)
			password.setText("");
		retries = 1;
		setNew = 0;
	}

	void setChangeButtonStat(boolean b) {
		change.setEnabled(b);
		change.setVisibility((b)?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// A second instance returns here, after super.onCreate but before any view is set, while
		// the first is still running.
		if (running == true) {
			return;
		}
		init();
		// getLocalContentProvider gives the PassDB object only when the provider runs in this
		// process; otherwise passDB stays null, and getPassword returns "".
		ContentProviderClient passDbClient = context.getContentResolver().acquireContentProviderClient(Uri.parse("content://"+ PassDB.PROVIDER_NAME));
		if (passDbClient != null) {
			passDB = (PassDB) passDbClient.getLocalContentProvider();
			passDbClient.release();
		}
		running = true;
		setContentView(R.layout.login);
		Drawable d=getResources().getDrawable(R.drawable.lock);
		d.setAlpha(127);
		// The "app" extra names a package; its launcher icon is shown when a launch intent exists
		// for it.
		appName =  this.getIntent().getStringExtra("app");
		if (appName == null || appName.length() == 0)
			appName = "";
		else {
			Intent myInt = getPackageManager().getLaunchIntentForPackage(appName);
			appName += "\n";
			if(myInt != null){				
				try {
					icon = getPackageManager().getActivityIcon(myInt);
					ImageView img = (ImageView)findViewById(R.id.appIcon);
					img.setImageDrawable(icon);
				} catch (PackageManager.NameNotFoundException e) {
					icon = null;
				}
			}
		}
		title = (TextView) findViewById(R.id.textView1);
		password = (EditText) findViewById(R.id.editText1);
		change = (ImageButton) findViewById(R.id.button2);
		change.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// A change first asks for the current password, with "Before password change"
				// added to the title.
				if (changePass == false) {
					changeStr = "Before password change";
					changePass = true;
					setChangeButtonStat(false);
					init();
					start();
				}
			}
		});
		login = (ImageButton) findViewById(R.id.button1);
		login.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// When a change was asked for but start() found no password to check, the stored
				// password is cleared and set-up starts again.
				if (changePass == true && inChangeFlow == false) {
					changePass = false;
					setPassword("");
					init();
					start();
					return;
				}
				try {
					if (setNew == 1) {
						myPass = "" + password.getText();
						// A password shorter than minPassSize (4) clears the field and starts
						// over.
						if (myPass.length() < minPassSize) {
							password.setText("");
							ServiceRoutines.toastNow(context, "Password should contain at least than " +minPassSize+ " characters");
							setNew = 0;
							start();
						} else {
							newPassSecond();
						}
					} else if (setNew == 2) {
						String pass = "" + password.getText();
						// On a mismatch, start() finds no usable password yet and returns to state
						// 1.
						if (!pass.equals(myPass)) {
							password.setText("");
							setNew = 0;
							start();
						} else {
							result = 1;
							setPassword(pass);
							password.setText("");
							// Plain visible text is used for the email entry that follows.
							password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							setEmail();
						}
					} else if (setNew == 3) {
						email = "" + password.getText();
						setEmail(email.trim());
						done(false);
						return;

					} else if (setNew == 4) {
						email = password.getText().toString().trim();
						String serEmail = getEmail();
						// Both sides must be non-empty; getEmail turns a stored "" into " ", so an
						// empty entry never matches.
						if (email.equals(serEmail) && email.length()!=0 && serEmail.length()!=0) {
							// A new random password is mailed, never the one the user chose.
							String newPassword = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
							setPassword(newPassword);
							Mail mail = new Mail(context);
							mail.sendMail(email, "TimesApp Password", "Password is: "+newPassword);
							ServiceRoutines.toastNow(context, "The password was sent to your email");
						}
						else
							ServiceRoutines.toastNow(context, "The email doesn't match to the email supplied when the password was set");
						result = -1;
						done(false);
						return;
					} else if (setNew == -1) {
						String pass = "" + password.getText();
						if (pass.equals(myPass)) {
							result = 1;
							// In a change, a correct current password is cleared so start() goes
							// on to set a new one.
							if (changePass == true) {
								setPassword("");
								init();
								start();
							}
							else
								done(false);
						} else {
							retries++;
							if (retries > max_retries) {
								password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								enterEmail();								
							}
							else {
								((Vibrator)context.getSystemService(VIBRATOR_SERVICE)).vibrate(200);
								existing();
							}
						}
					}
				} catch (Exception ex) {
				}
			}
		});
		start();
	}

	private void done(boolean justEnd) {
		// Lifecycle callbacks call this as well, so the flag makes every call after the first do
		// nothing.
		if (done == true)
			return;
		openSpinner();
		done = true;
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result",""+result);
		returnIntent.putExtra("new",Boolean.toString(newPass));
		setResult(RESULT_OK, returnIntent);
		running = false;
		// A failed or abandoned attempt just closes the screen; a success opens MainActivity
		// first.
		if (result == -1)
			finish();
		else {
			Intent myInt = new Intent(this,MainActivity.class);
			startActivity(myInt);
			finish();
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
		title.setText("Enter Password " + changeStr + " (Retries: " + retries + "/"+max_retries+")");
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

	public void start() {
		init();
		String pass = getPassword();
		// Both "" (no row) and " " (row holding "") are shorter than 4, so either leads to set-up.
		if (pass.length() < minPassSize) {
			setChangeButtonStat(false);
			newPassFirst();
			newPass = true;
		} else {
			if (changePass == true) {
				setChangeButtonStat(false);
				changePass = true;
				inChangeFlow = true;
			}
			else
				setChangeButtonStat(true);			
			myPass = pass;
			existing();
		}
	}
	

    @Override
    public void onStop(){
        super.onStop();
        // Leaving the screen in any way ends it with whatever result has been reached so far.
        done(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        done(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart(){
        super.onRestart();
        done(true);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		done(true);
		closeSpinner();
	}

	public String getPassword() {
		if (passDB == null)
			return "";
		// Reads col1 of the "password" row.
		String ret = passDB.manipulate(PassDB.TYPE.GET, "password",null,1);
		// "empty" means no row or a failed read and becomes ""; a stored "" becomes " ", so
		// setPassword sees that the row exists and modifies it.
		if (ret == null || ret.equals("empty"))
			ret = "";
		else if (ret.length() == 0)
			ret = " ";
		return ret;
	}

	public String getEmail() {
		if (passDB == null)
			return "";
		String ret = passDB.manipulate(PassDB.TYPE.GET, "email",null,1);
		if (ret==null || ret.equals("empty"))
			ret = "";
		else if (ret.length() == 0)
			ret = " ";
		return ret;
	}

	public void setPassword(String val) {
		String pass = getPassword();
		// A result of "" only comes from a missing row, so ADD creates the row; otherwise MODIFY
		// rewrites col1.
		if (pass == null || pass.length()==0) {
			passDB.manipulate(PassDB.TYPE.ADD,"password",new String[]{val},0);
		} else {
			passDB.manipulate(PassDB.TYPE.MODIFY,"password",new String[]{val},0);
		}
	}
	
	public void setEmail(String val) {
		String email = getEmail();
		if (email == null || email.length()==0) {
			passDB.manipulate(PassDB.TYPE.ADD,"email",new String[]{val},0);
		} else {
			passDB.manipulate(PassDB.TYPE.MODIFY,"email",new String[]{val},0);
		}
	}
	
	private void openSpinner() {
		myProgress = new ProgressDialog(context);
		myProgress.setMessage("Loading...");
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setCancelable(true);
		myProgress.show();
	}

	private void closeSpinner() {
		// myProgress is set by openSpinner, which done() calls the first time it runs.
		myProgress.dismiss();
	}

}
