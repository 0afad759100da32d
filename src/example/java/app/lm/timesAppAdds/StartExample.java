package app.lm.timesAppAdds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example: does the host's part only. It makes MyService ready for when the app starts
 * or binds it, as Android would, opens the launcher as the home screen does and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's FileObserver, unlike Android's, fails on a folder that is not there yet.
		new File(MyService.dir).mkdirs();
		MyService service = Robolectric.buildService(MyService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				service.onBind(new Intent(app, MyService.class)));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		PasswordManager screen = Robolectric.buildActivity(PasswordManager.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Started " + launch.getComponent().getShortClassName() + ", which shows:");
		System.out.println("  title:  " + ((TextView) screen.findViewById(R.id.textView1)).getText());
		System.out.println("  a password field and the button OK"
				+ (screen.findViewById(R.id.button2).isShown() ? " and the button Change" : ""));
		System.out.println("Set a password there; the main screen, MainActivity, opens after it.");
	}
}
