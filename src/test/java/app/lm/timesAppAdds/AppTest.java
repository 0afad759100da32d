package app.lm.timesAppAdds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** The host's part for the tests: installed apps, the service as Android creates it, and clean statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Application app;
	ServiceController<MyService> service;
	List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

	@Before
	public void resetStatics() {
		app = RuntimeEnvironment.getApplication();
		PasswordManager.running = false;
		ActivityPass.running = false;
		ActivityPass.sentPass = false;
		MyService.me = null;
		MyService.serviceConfig = null;
		MyService.runPopUp = false;
		MyService.lockFirstTime = "";
		MyService.lastBlockApp = "";
		Config.storedApps = null;
		MainActivity.countAd = 0;
		MainActivity.kill = 1;
	}

	@After
	public void stopAll() {
		for (ActivityController<?> controller : activities)
			if (!controller.get().isDestroyed())
				controller.destroy();
		if (service != null)
			service.destroy();
		idle();
	}

	/** Installs a launchable app, as a system app or a user app. */
	void install(String pkg, String label, boolean system) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.processName = pkg;
		ai.nonLocalizedLabel = label;
		ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		shadowOf(app.getPackageManager()).installPackage(pi);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Creates MyService as Android does when the app starts or binds it, after its first tick. */
	MyService startService() throws Exception {
		// Robolectric's FileObserver, unlike Android's, fails on a folder that is not there yet.
		new File(MyService.dir).mkdirs();
		service = Robolectric.buildService(MyService.class).create();
		MyService s = service.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				s.onBind(new Intent(app, MyService.class)));
		waitFor(() -> MyService.serviceConfig.getDay() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		return s;
	}

	<T extends Activity> T start(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		activities.add(controller);
		return controller.get();
	}

	/** Opens the launcher as the home screen does. */
	PasswordManager launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(PasswordManager.class, launch);
	}

	/** The first start: sets the password abcd and the email me@example.com. */
	void firstStart() {
		PasswordManager first = launch();
		enter(first, "abcd");
		enter(first, "abcd");
		enter(first, "me@example.com");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app's threads and timers run meanwhile. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The next activity started that is the wanted one, passing over the others. */
	Intent nextStarted(Predicate<Intent> wanted) {
		Intent started;
		do
			started = shadowOf(app).getNextStartedActivity();
		while (!wanted.test(started));
		return started;
	}

	static Predicate<Intent> component(String name) {
		return intent -> intent.getComponent() != null && (intent.getComponent().getClassName().equals(name)
				|| intent.getComponent().getPackageName().equals(name));
	}

	static String title(Activity screen) {
		return title(screen.getWindow().getDecorView());
	}

	static String title(View screen) {
		return ((TextView) screen.findViewById(R.id.textView1)).getText().toString();
	}

	static void enter(Activity screen, String text) {
		enter(screen.getWindow().getDecorView(), text);
	}

	/** Types into the password field and presses the OK button. */
	static void enter(View screen, String text) {
		((EditText) screen.findViewById(R.id.editText1)).setText(text);
		screen.findViewById(R.id.button1).performClick();
		idle();
	}
}
