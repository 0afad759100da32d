/*
 * Tests MainActivity's app list with two installed apps, a user app Notes and a system app
 * Settings, and MyService already running. openMain installs both, starts the service, opens the
 * main screen and waits until the list holds its rows. pickFromRowMenu and pickFromOptions call
 * the long-click and options menu handlers directly, and confirm presses the positive button of
 * the latest alert dialog. Each test then checks the stored state through Config.dbApps or
 * MainActivity.mainConfig.
 */
package app.lm.timesAppAdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {

	static final String NOTES = "com.example.notes";
	MainActivity main;
	ListView list;

	@Before
	public void openMain() throws Exception {
		install(NOTES, "Notes", false);
		install("com.example.settings", "Settings", true);
		startService();
		main = start(MainActivity.class, new Intent(app, MainActivity.class));
		list = (ListView) main.findViewById(R.id.listView);
		// The list fills after the activity starts, so the count is polled; the 4 rows are USER
		// APPS, Notes, SYSTEM APPS and Settings.
		waitFor(() -> list.getAdapter().getCount() == 4);
	}

	RowItem row(int position) {
		return (RowItem) list.getItemAtPosition(position);
	}

	/** Picks an entry of the long-click menu on the Notes row. */
	void pickFromRowMenu(int entry) {
		// No real long click happens, so the menu item is built by hand; its getMenuInfo gives
		// position 1 and id 1, the Notes row, so that the entry acts on Notes.
		main.onContextItemSelected(new RoboMenuItem(entry) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(list, 1, 1);
			}
		});
		idle();
	}

	void pickFromOptions(int id) {
		main.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	static void confirm() {
		// Only the latest alert dialog is pressed, so this must follow right after the action that
		// opened it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void listsUserAndSystemAppsUnderTheirHeadersAndAsksForDeviceAdmin() {
		assertEquals("USER APPS", row(0).getTitle());
		assertEquals("Notes", row(1).getTitle());
		assertEquals(NOTES, row(1).getDesc());
		assertEquals("00:00:00", row(1).getTime());
		assertEquals("SYSTEM APPS", row(2).getTitle());
		assertEquals("Settings", row(3).getTitle());
		// The device-admin request is expected among the started activities; if none is there,
		// nextStarted meets a null intent and the test ends in an error.
		nextStarted(intent -> DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction()));
	}

	@Test
	public void aRowClickCyclesNoTimerYesNoAndTheFirstShowsHelp() {
		// Position 1 is Notes; column 1 of its LockAppsDB row holds the mark, which goes TIMER,
		// YES, NO on three clicks.
		list.performItemClick(null, 1, 1);
		assertEquals("TIMER", Config.dbApps.manipulate(LockAppsDB.TYPE.GET, NOTES, null, 1));
		assertTrue(row(1).getIsTime());
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(help.findViewById(R.id.helptext) != null);

		list.performItemClick(null, 1, 1);
		assertEquals("YES", Config.dbApps.manipulate(LockAppsDB.TYPE.GET, NOTES, null, 1));
		assertTrue(row(1).getIsLocked());
		// Help opens on the first click only: after the second click the latest dialog is still
		// the same one.
		assertEquals(help, ShadowDialog.getLatestDialog());

		list.performItemClick(null, 1, 1);
		assertEquals("NO", Config.dbApps.manipulate(LockAppsDB.TYPE.GET, NOTES, null, 1));
		assertFalse(row(1).getIsLocked() || row(1).getIsTime());
	}

	@Test
	public void everyTwelfthActionAsksForAnInterstitialThatTheStandInNeverHas() {
		// Twelve clicks are four full NO, TIMER, YES cycles, so the mark ends at NO, and countAd
		// counts each click.
		for (int i = 0; i < 12; i++)
			list.performItemClick(null, 1, 1);
		assertEquals(12, MainActivity.countAd);
		assertEquals("NO", Config.dbApps.manipulate(LockAppsDB.TYPE.GET, NOTES, null, 1));
	}

	@Test
	public void setTimeoutStoresTheMinutesInMs() {
		pickFromRowMenu(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The NumberPicker is the first child of the dialog's view; 15 minutes times 60000 ms
		// gives the 900000 expected.
		NumberPicker picker = (NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		picker.setValue(15);
		confirm();
		assertEquals(900000, MainActivity.mainConfig.getTimeout(NOTES));
	}

	@Test
	public void showInformationListsTheAppsValues() {
		// Values are stored in ms and shown in seconds: 60000 ms shows as 60 and 5000 ms as 5.
		MainActivity.mainConfig.setTimeout(60000, NOTES);
		MainActivity.mainConfig.setCommulativeTime(NOTES, 5000);
		pickFromRowMenu(1);
		ListView info = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
		String[][] expected = { { "Package Name", NOTES }, { "Status", "Not blocked" },
				{ "Absolutte Running time(sec)", "0" }, { "Timeout (sec)", "60" },
				{ "Accommulative Running time (sec)", "5" } };
		assertEquals(expected.length, info.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			RowItem item = (RowItem) info.getAdapter().getItem(i);
			assertEquals(expected[i][0], item.getTitle());
			assertEquals(expected[i][1], item.getTime());
		}
	}

	@Test
	public void resetZeroesThatAppsTimersOnly() {
		MainActivity.mainConfig.setCommulativeTime(NOTES, 5000);
		MainActivity.mainConfig.setCommulativeTime("com.example.settings", 7000);
		// Entry 2 resets Notes only; Settings keeps its 7000 ms.
		pickFromRowMenu(2);
		confirm();
		assertEquals(0, MainActivity.mainConfig.getCommulativeTime(NOTES));
		assertEquals(7000, MainActivity.mainConfig.getCommulativeTime("com.example.settings"));
	}

	@Test
	public void settingsReachConfigWhenTheScreenReturns() {
		pickFromOptions(R.id.menu_settings);
		Intent settings = nextStarted(component(UserSettingActivity.class.getName()));
		UserSettingActivity screen = start(UserSettingActivity.class, settings);
		((EditTextPreference) screen.findPreference("prefTimeout")).setText("30");
		((CheckBoxPreference) screen.findPreference("prefAbsTime")).setChecked(false);
		// receiveResult plays the settings screen's return, which makes MainActivity read the
		// preferences into mainConfig: "30" becomes 30 * 60000 ms and prefAbsTime false turns
		// absolute time off.
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(30 * 60000, MainActivity.mainConfig.getTimeout());
		assertFalse(MainActivity.mainConfig.getIsAbs());

		// an empty timeout is caught and changes nothing
		((EditTextPreference) screen.findPreference("prefTimeout")).setText("");
		((CheckBoxPreference) screen.findPreference("prefAbsTime")).setChecked(true);
		// The checkbox set back to true is not applied either, so both values stay as the first
		// return left them.
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(30 * 60000, MainActivity.mainConfig.getTimeout());
		assertFalse(MainActivity.mainConfig.getIsAbs());
	}

	@Test
	public void resetAllZeroesEveryAppsTimers() {
		MainActivity.mainConfig.setCommulativeTime(NOTES, 5000);
		MainActivity.mainConfig.setCommulativeTime("com.example.settings", 7000);
		// The absolute-time start is set too, so the check covers it going back to 0 along with
		// the per-app times.
		MainActivity.mainConfig.setFirstBlocked(1234);
		pickFromOptions(R.id.action_refresh);
		confirm();
		assertEquals(0, MainActivity.mainConfig.getCommulativeTime(NOTES));
		assertEquals(0, MainActivity.mainConfig.getCommulativeTime("com.example.settings"));
		assertEquals(0, MainActivity.mainConfig.getFirstBlocked());
	}

	@Test
	public void helpOpensTheHelpDialog() {
		pickFromOptions(R.id.action_help);
		// The options entry creates a HelpDialog and shows it at once.
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
