/*
 * Shows a password check before a package is opened, by starting PasswordManager for a result with
 * the "app" and "serial" extras. The reply decides the next step: a missing reply, a null result
 * or "-1" sends the user to the home screen, and "0" just finishes. Any other result launches the
 * base package and records the app in MyService.lockFirstTime. The static me, running and sentPass
 * fields are shared by all instances, and only the instance in me clears them in onDestroy.
 */
package app.lm.timesAppAdds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

@SuppressLint("NewApi")
public class ActivityPass extends Activity
{

	private final static int RESULT_SETTINGS = 1;
	public final static int RESULT_PASS = 2;
	public final static int RESULT_PATTERN_PASS = 4;
	private final static int RESULT_ADMIN = 3;

	static boolean running=false;
	public static boolean sentPass = false;
	public static ActivityPass me = null;

	String result = "-1";
	String appName = "";
	String baseName = "";
	int serial = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The static flag stays set until onDestroy, so a second instance created meanwhile starts
		// no password screen: it finishes and leaves the first one's flags alone.
		if (!running)
		{
			me = this;
			running = true;
			appName = getIntent().getStringExtra("app");
			baseName = getIntent().getStringExtra("base");
			// A missing or non-numeric "serial" extra makes parseInt throw NumberFormatException
			// before the password screen starts.
			serial = Integer.parseInt(getIntent().getStringExtra("serial"));
			startPass();
		}
		else
			finish();
	}

	private void startPass()
	{
		// This is set before the launch, so a destroy while the password screen is still open
		// sends the user home.
		sentPass = true;

		Intent pass = new Intent(this, PasswordManager.class);
		pass.putExtra("app", appName);
		pass.putExtra("serial", ""+serial);
		startActivityForResult(pass, RESULT_PASS);
	}

	public void setHome()
	{
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// get intent for the default Home Activity
		startActivity(startMain);
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case RESULT_PATTERN_PASS :
			case RESULT_PASS :
				// This is cleared before any branch, so the finish calls below do not trigger the
				// home redirect in onDestroy.
				sentPass = false;
				if (data == null)
				{
					// cancelled
					setHome();
					break;
				}
				result = data.getStringExtra("result");
				if (result == null)
				{
					// cancelled
					setHome();
					break;
				}

				if (result.equals("-1"))
				{
					// cancelled
					setHome();
					break;
				}
				if (result.equals("0"))
				{
					finish();
					break;
				}
				// let's launch
				if (appName.length() != 0)
				{
					// If app is "x" and base is also "x", the existing task is brought to the
					// front; with base "y", package "y" starts in a new task.
					if (baseName.equals(appName))
					{
						Intent launch = getPackageManager().getLaunchIntentForPackage(appName);

						if (launch != null)
						{
							launch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(launch);
						}
					}
					else
					{
						Intent launch = getPackageManager().getLaunchIntentForPackage(baseName);
						if (launch != null)
						{
							launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(launch);
						}
					}
				}

				MyService.lockFirstTime = appName;
				result = "0";
				finish();
				break;
			case RESULT_SETTINGS :
				break;
			case RESULT_ADMIN :
				break;
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A rejected duplicate instance reaches here too, and it must not reset the owner's flags.
		if (me != this)
			return;
		running = false;
		if (sentPass == true)
		{
			setHome();
		}
		sentPass = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();

	}
}
