/*
 * Tests MyService's watch over the app on top and the screens it leads to: the password prompt
 * over a blocked or timed app, the floating head, package broadcasts and ActivityPass. onTop
 * reports an app moved to the foreground through UsageStatsManager, while ActivityManager lists
 * only this app's own process, so only the usage events name the app on top. The service works on
 * its own timer, so tests wait with waitFor, ticks and justAfterATick rather than calling it.
 * lockedAppOnTop sets the password abcd, blocks Bank and returns once the prompt shows just after
 * a tick.
 */
package app.lm.timesAppAdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class MonitorTest extends AppTest {

	static final String BANK = "com.example.bank";

	/** Brings the app to the foreground, while the running processes list only this app's own, as on current systems. */
	void onTop(String pkg) {
		// A single process entry with this package's name and pid 1; setProcesses replaces the
		// whole list with it.
		ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] { app.getPackageName() });
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(own));
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
				.addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
	}

	PassDB passDB() {
		// getLocalContentProvider gives the provider object itself, so the test writes into the
		// same PassDB the app reads.
		return (PassDB) app.getContentResolver()
				.acquireContentProviderClient(Uri.parse("content://" + PassDB.PROVIDER_NAME)).getLocalContentProvider();
	}

	void setPassword(String password) {
		passDB().manipulate(PassDB.TYPE.ADD, "password", new String[] { password }, 0);
	}

	static boolean prompting() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing PasswordManagerTask counts; a dismissed prompt or any other dialog does
		// not.
		return dialog instanceof PasswordManagerTask && dialog.isShowing();
	}

	/** Lets the service's timer tick for about the given time. */
	static void ticks(long ms) throws Exception {
		// The end is measured on the wall clock, so the service's timer runs for that long while
		// the main looper keeps being idled.
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** Waits for a tick on the app on top and its messages, so that the next tick is a second away. */
	static void justAfterATick(String pkg) throws Exception {
		// The last-seen time changes when a tick records the app on top; waiting for that change
		// lines the test up with a tick, and 100 ms more lets its posted messages run.
		long last = MyService.serviceConfig.getLastBlockedTime(pkg);
		waitFor(() -> MyService.serviceConfig.getLastBlockedTime(pkg) != last);
		ticks(100);
	}

	Dialog lockedAppOnTop() throws Exception {
		setPassword("abcd");
		install(BANK, "Bank", false);
		startService();
		MyService.serviceConfig.blockApp(BANK);
		onTop(BANK);
		// The prompt appears only after a tick sees Bank on top, so it is polled for.
		waitFor(MonitorTest::prompting);
		justAfterATick(BANK);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aLockedAppOnTopIsPromptedAndTheRightPasswordLetsItThrough() throws Exception {
		Dialog prompt = lockedAppOnTop();
		// Retries start at 1 of 5.
		assertEquals("Enter Password  (Retries: 1/5)", title(prompt.getWindow().getDecorView()));
		enter(prompt.getWindow().getDecorView(), "abcd");
		assertFalse(prompt.isShowing());
		// lockFirstTime holds the app just unlocked; 2500 ms spans about two more ticks, and the
		// prompt must not come back.
		assertEquals(BANK, MyService.lockFirstTime);
		ticks(2500);
		assertFalse(prompting());
	}

	@Test
	public void theRightEmailAfterFiveWrongPasswordsOnThePromptSetsANewPassword() throws Exception {
		passDB().manipulate(PassDB.TYPE.ADD, "email", new String[] { "me@example.com" }, 0);
		View prompt = lockedAppOnTop().getWindow().getDecorView();
		// Five wrong entries use up the retries and turn the prompt into the email request, which
		// the stored email answers.
		for (int i = 0; i < 5; i++)
			enter(prompt, "wrong");
		assertEquals("Enter email address for getting the password", title(prompt));
		enter(prompt, "me@example.com");
		String stored = passDB().manipulate(PassDB.TYPE.GET, "password", null, 1);
		// The stored password is replaced by a new one at least minPassSize characters long.
		assertFalse(stored.equals("abcd"));
		assertTrue(stored.length() >= PasswordManagerTask.minPassSize);
	}

	@Test
	public void closingThePromptWithoutThePasswordSendsTheUserHome() throws Exception {
		// Dismissing without the password sends the user Home, and lockFirstTime stays empty.
		lockedAppOnTop().dismiss();
		idle();
		nextStarted(intent -> intent.hasCategory(Intent.CATEGORY_HOME));
		assertEquals("", MyService.lockFirstTime);
	}

	@Test
	public void aTimerAppInCumulativeModeIsPromptedOncePastItsTimeout() throws Exception {
		setPassword("abcd");
		install(BANK, "Bank", false);
		startService();
		Config config = MyService.serviceConfig;
		// timeApp marks Bank TIMER with its own 1500 ms timeout, and isAbs false makes each app's
		// own time count.
		config.timeApp(BANK);
		config.setTimeout(1500, BANK);
		Config.dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "isAbs", new String[] { "false" }, 1);
		onTop(BANK);
		// A first tick adds time while Bank is still under its timeout, so no prompt yet; later
		// ticks push it to 1500 ms or more.
		waitFor(() -> config.getCommulativeTime(BANK) > 0);
		assertFalse(prompting());
		waitFor(MonitorTest::prompting);
		assertTrue(config.getCommulativeTime(BANK) >= 1500);
	}

	@Test
	public void anUnlistedAppIsNeverPromptedAndANewDayResetsTheFirstBlock() throws Exception {
		setPassword("abcd");
		install(BANK, "Bank", false);
		startService();
		Config config = MyService.serviceConfig;
		config.blockApp(BANK);
		onTop(BANK);
		// The last event names an app with no row, so that app is on top and Bank, though blocked,
		// is not.
		onTop("com.example.unlisted");
		config.setFirstBlocked(12345);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// today % 28 + 1 lies from 1 to 28 and never equals today: 5 gives 6, 28 gives 1, 31 gives
		// 4, so the service sees a new day, sets it back to today and clears the first-block time.
		config.setDay(today % 28 + 1);
		waitFor(() -> config.getDay() == today);
		assertEquals(0, config.getFirstBlocked());
		ticks(1500);
		assertFalse(prompting());
	}

	static ImageView head() {
		// The first ImageView the service added to the window manager is taken as the head; null
		// when none is open.
		ShadowWindowManagerImpl windows = Shadow.extract(MyService.me.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews())
			if (view instanceof ImageView)
				return (ImageView) view;
		return null;
	}

	static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void theFloatingHeadLocksOrUnlocksTheAppOnTopAndMovesWhenDragged() throws Exception {
		install(BANK, "Bank", false);
		MyService service = startService();
		onTop(BANK);
		waitFor(() -> service.isChatHeadOpen == 1);

		// Down at (10, 10) and up at (60, 80) after a move shift the head by (50, 70), giving x 50
		// and y 170, so the assertions imply a start at (0, 100); a drag does not change the lock.
		touch(head(), MotionEvent.ACTION_DOWN, 10, 10);
		touch(head(), MotionEvent.ACTION_MOVE, 60, 80);
		touch(head(), MotionEvent.ACTION_UP, 60, 80);
		assertEquals(50, service.params.x);
		assertEquals(170, service.params.y);
		assertFalse(MyService.serviceConfig.isAppBlocked(BANK));

		// A tap without movement toggles: the first blocks Bank and sets isChatHeadOpen to 2, the
		// next unblocks it and sets it back to 1.
		touch(head(), MotionEvent.ACTION_DOWN, 60, 80);
		touch(head(), MotionEvent.ACTION_UP, 60, 80);
		assertTrue(MyService.serviceConfig.isAppBlocked(BANK));
		assertEquals(2, service.isChatHeadOpen);

		touch(head(), MotionEvent.ACTION_DOWN, 60, 80);
		touch(head(), MotionEvent.ACTION_UP, 60, 80);
		assertFalse(MyService.serviceConfig.isAppBlocked(BANK));
		assertEquals(1, service.isChatHeadOpen);
	}

	void packageBroadcast(String action, String pkg) {
		// The package: URI carries the package name as the intent's data, as the system's package
		// broadcasts do.
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		idle();
	}

	@Test
	public void installedAppsAreStoredByTheBlockNewSettingAndRemovedOnesDeleted() throws Exception {
		// MainActivity is opened and mainConfig awaited before any broadcast is sent.
		startService();
		start(MainActivity.class, new Intent(app, MainActivity.class));
		waitFor(() -> MainActivity.mainConfig != null);

		install("com.example.game", "Game", false);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
		assertEquals("NO", Config.dbApps.manipulate(LockAppsDB.TYPE.GET, "com.example.game", null, 1));

		// With blockNew true a newly installed app is stored as YES instead of NO.
		Config.dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "blockNew", new String[] { "true" }, 1);
		install("com.example.chat", "Chat", false);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chat");
		assertEquals("YES", Config.dbApps.manipulate(LockAppsDB.TYPE.GET, "com.example.chat", null, 1));

		// The package leaves the package manager before the broadcast, as on a real removal;
		// afterwards GET finds no row.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.game", "com.example.game.Main"));
		shadowOf(app.getPackageManager()).removePackage("com.example.game");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
		assertEquals("", Config.dbApps.manipulate(LockAppsDB.TYPE.GET, "com.example.game", null, 1));
	}

	ActivityPass unlockScreen() {
		setPassword("abcd");
		install(BANK, "Bank", false);
		Intent intent = new Intent(app, ActivityPass.class).putExtra("app", BANK).putExtra("base", BANK).putExtra("serial", "7");
		return start(ActivityPass.class, intent);
	}

	@Test
	public void theUnlockScreenAsksThePasswordThenBringsTheAppForward() {
		ActivityPass pass = unlockScreen();
		// ActivityPass starts PasswordManager for a result; the test runs that screen and hands
		// its result back by hand.
		Intent ask = nextStarted(component(PasswordManager.class.getName()));
		PasswordManager screen = start(PasswordManager.class, ask);
		enter(screen, "abcd");
		shadowOf(pass).receiveResult(ask, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		Intent launch = nextStarted(component(BANK));
		// REORDER_TO_FRONT brings Bank's existing activity forward instead of starting a new one.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals(BANK, MyService.lockFirstTime);
		assertTrue(pass.isFinishing());
	}

	@Test
	public void aCancelledUnlockScreenSendsTheUserHome() {
		ActivityPass pass = unlockScreen();
		Intent ask = nextStarted(component(PasswordManager.class.getName()));
		// A cancelled result sends the user Home and leaves lockFirstTime empty.
		shadowOf(pass).receiveResult(ask, Activity.RESULT_CANCELED, null);
		nextStarted(intent -> intent.hasCategory(Intent.CATEGORY_HOME));
		assertEquals("", MyService.lockFirstTime);
	}
}
