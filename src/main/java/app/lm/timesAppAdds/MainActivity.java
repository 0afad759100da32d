/*
 * Main screen of an app time limiter. It lists installed apps under a user section and a system
 * section, lets a tap cycle each app's mark, and shows each app's accumulated run time with a red
 * tint on apps that shouldBlock would block. onCreate shows a list with only the two separators
 * plus a spinner, then a worker thread either starts and binds MyService (loading continues in
 * onServiceConnected) or loads Config at once when a service is already running. start builds the
 * rows and posts a "gui" message to a UI handler, which installs the list, starts a 10-second
 * refresh and closes the spinner. The static fields (mainConfig, me, the parallel lists, kill) are
 * shared with the static helpers, and kill decides whether onStop finishes the activity.
 */
package app.lm.timesAppAdds;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import app.lm.timesAppAdds.Config.MARK_APP;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Request code for the settings screen, matched in onActivityResult.
	 */
	private static final int RESULT_SETTINGS = 1;

	public static final int RESULT_PASS = 2;
	private static final int RESULT_ADMIN = 3;

	public static final int RESULT_PATTERN_PASS = 4;

	/**
	 * activity and me both point at the live instance so static helpers (getInfo, updateLists,
	 * restartGui) can reach its resources and methods.
	 */
	public static Activity activity;
	static Config mainConfig = null;
	public static int kill = 1;
	public static MainActivity me = null;
	public static int serial = 100000;

	/**
	 * appsList comes from Config; the five lists below are parallel, index i in each describes the
	 * same app, and start reads them together.
	 */
	public static List<String> appsList = new ArrayList<String>();
	public static List<String> titles = null;
	public static List<String> descriptions = null;
	public static List<String> timers = null;
	public static List<Drawable> images = null;
	public static List<Boolean> system = null;
	/**
	 * Static, so the count toward the next interstitial carries across instances of this activity.
	 */
	static int countAd = 0;

	AlertDialog levelDialog;

	ListView listView;
	InterstitialAd mInterstitialAd;

	boolean mIsBound;
	List<RowItem> rowItems;
	BroadcastReceiver newAppRec = null;
	boolean startupDone = false;

	CustomListAdapter adapter = null;
	Messenger mService = null;
	boolean updatePass = false;
	String revertPass = "";
	boolean alreadyRunning = false;

	Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * A context menu item's id is its index here and onContextItemSelected maps the id back by
	 * name, so the order and the strings must match those checks.
	 */
	String[] menuItems = { "Set Timeout", "Show Information", "Reset" };
	String result = "-1";
	Timer timer = null;
	/**
	 * Parks the UI handler from startLoading until onServiceConnected, which runs later and needs
	 * it to deliver the loaded rows.
	 */
	Handler updateHandler = null;
	/**
	 * True for a fresh Config database; the first item click then shows the help dialog once and
	 * clears it.
	 */
	boolean isNewDb = false;

	long menuTs = 0;

	/**
	 * A shown interstitial cannot be shown again, so a new request is made at creation and after
	 * every close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		me = this;
		mInterstitialAd = new InterstitialAd(this);

		mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.banner_ad_unit_id_page));

		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		activity.setContentView(R.layout.activity_main);
		updateListViewEmpty();
		MySpinner.openProgress(this);
		if (savedInstanceState != null) {
			alreadyRunning = true;
		} else {
			alreadyRunning = false;
		}


		Thread thread = new Thread(new Runnable() {
			// The handler is built when this Runnable is constructed inside onCreate, on the main
			// thread, so it binds to the main looper and dispatchMessage runs on the UI thread
			// even though messages are sent from the worker or from the service callback.
			private Handler updateUI = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					String guiValue = msg.getData().getString("gui");
					// Only messages carrying "gui" are acted on; start sends "true" on the fresh
					// service path and "false" when a service was already running.
					if (guiValue != null) {
						boolean runAdmin = Boolean.parseBoolean(guiValue);

						// Device admin and the usage-access prompt are requested only on the
						// fresh-service path.
						if (runAdmin) {
							MyAdmin.init(activity, RESULT_ADMIN);
							// MyService finds the app on top in the usage events, which the user lets it read.
							AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
							if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName()) != AppOpsManager.MODE_ALLOWED)
								startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
						}

						getSupportActionBar().setTitle("TimesApp");
						getSupportActionBar().setBackgroundDrawable(
								new ColorDrawable(Color.BLUE));
						// Replaces the separator-only placeholder with the rows start built and
						// enables clicks and the context menu.
						updateListView();

						updateGuiLines(-1);

						updateGui();
						// The options menu made before the load had no config to fill the settings from.
						invalidateOptionsMenu();
						MySpinner.closeProgress();

					}
				}
			};

			@Override
			public void run() {
				startLoading(updateUI);
			}
		});
		thread.start();
	}

	/**
	 * Runs on the worker thread. The receiver listens for package install and remove broadcasts
	 * with the "package" data scheme.
	 */
	public void startLoading(Handler updateUI) {

		result = "-1";
		newAppRec = new newApp();

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addDataScheme("package");
		registerReceiver(newAppRec, intentFilter);

		// With no matching service, Config is only created once binding completes, so loading
		// continues in onServiceConnected with the parked handler.
		if (!CheckIfServiceIsRunning()) {
			updateHandler = updateUI;
			startService(new Intent(this, MyService.class));
			doBindService();

		} else {
			mainConfig = new Config(me);
			isNewDb = mainConfig.isNewDB();
			start(false, updateUI);

		}

	}

	/**
	 * ind -1 walks every position and recurses once per row. Separators are skipped; other rows
	 * get their cumulative time string and a faint red tint (alpha 16 of 255) when shouldBlock is
	 * true, otherwise transparent.
	 */
	public void updateGuiLines(int ind) {
		if (listView != null) {

			if (ind == -1) {
				for (int i = 0; i < listView.getCount(); i++) {
					updateGuiLines(i);
				}
			} else {
				RowItem item = (RowItem) listView.getItemAtPosition(ind);
				if (item != null && !item.getIsSeperator()) {
					item.setTime(ServiceRoutines
							.getTimeString(mainConfig
									.getCommulativeTime(item.getDesc())));

					if (shouldBlock(item.getDesc())) {
						item.setBackground(Color.argb(16, 255, 0, 0));
					} else {
						item.setBackground(Color.TRANSPARENT);
					}
				}
			}

		}

	}

	/**
	 * Any earlier timer is cancelled so that only one refresh schedule runs.
	 */
	private void updateGui() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();

		int useTimer = 10000;

		// Runs at once and then every 10000 ms. Rows are recomputed and the adapter notified on the
		// UI thread, which draws them.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateGuiLines(-1);
						adapter.notifyDataSetChanged();

					}
				});

			}


		}, 0, useTimer);
	}

	/**
	 * A per-app timeout replaces the global one only for timer-marked apps with a stored value
	 * other than -1. Absolute mode compares wall-clock time since the shared first-block
	 * timestamp; otherwise the app's cumulative time is compared. Example: global 3600000 ms, app
	 * timeout 600000, cumulative 650000, not absolute, timer-marked gives true. Apps marked
	 * blocked return true whatever the time, and apps with neither mark return false.
	 */
	public boolean shouldBlock(String activityOnTop) {

		long firstBlock = mainConfig.getFirstBlocked();

		Long to = mainConfig.getTimeout();

		long commulativeTo = mainConfig.getCommulativeTime(activityOnTop);
		boolean isAppTime = mainConfig.isAppTime(activityOnTop);
		boolean isAppBlocked = mainConfig.isAppBlocked(activityOnTop);

		Date date = new Date();
		long ts = date.getTime();

		if (isAppTime) {
			long tempTo = mainConfig.getTimeout(activityOnTop);
			if (tempTo != -1) {
				to = tempTo;
			}
		}

		boolean block = false;
		// A firstBlock of 0 means the absolute clock has not started, so absolute mode cannot
		// block yet.
		if (mainConfig.getIsAbs() && (firstBlock != 0) && (ts - firstBlock >= to)) {
			block = true;
		}
		if (!mainConfig.getIsAbs() && (commulativeTo >= to)) {
			block = true;
		}

		return (block && isAppTime) || isAppBlocked;

	}

	/**
	 * Static entry point that rebuilds the list from the current rowItems and restarts the
	 * refresh; it does nothing when no instance exists.
	 */
	public static void restartGui() {
		if (me != null) {
			if (me.timer != null) {
				me.timer.cancel();
			}
			me.updateListView();
			me.updateGui();
			me.updateGuiLines(-1);
			me.adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Placeholder shown while loading: only the two separators, with no click listener or context
	 * menu yet.
	 */
	private void updateListViewEmpty() {
		rowItems = new ArrayList<RowItem>();

		RowItem sepitem = new RowItem(getResources().getDrawable(
				R.drawable.lock), "USER APPS");

		rowItems.add(sepitem);
		sepitem = new RowItem(getResources().getDrawable(R.drawable.lock),
				"SYSTEM APPS");

		rowItems.add(sepitem);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new CustomListAdapter(this, rowItems);
		listView.setAdapter(adapter);

	}

	private void updateListView() {
		listView = (ListView) findViewById(R.id.listView);

		adapter = new CustomListAdapter(this, rowItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);

	}

	/**
	 * Row order is the "USER APPS" separator, non-system apps in getLists order, the "SYSTEM APPS"
	 * separator, then system apps. If anything throws, it is logged and no message is sent, so the
	 * handler never installs the rows or closes the spinner.
	 */
	private void start(boolean runAdmin, Handler updateUI) {
		try {

			getLists();

			rowItems = new ArrayList<RowItem>();

			RowItem sepitem = new RowItem(getResources().getDrawable(
					R.drawable.lock), "USER APPS");

			rowItems.add(sepitem);

			for (int i = 0; i < system.size(); i++) {

				if (!system.get(i)) {
					RowItem item = new RowItem(images.get(i), titles.get(i),
							descriptions.get(i), timers.get(i),
							mainConfig.isAppBlocked(descriptions.get(i)),
							mainConfig.isAppTime(descriptions.get(i)));
					rowItems.add(item);

				}
			}

			sepitem = new RowItem(getResources().getDrawable(R.drawable.lock),
					"SYSTEM APPS");

			rowItems.add(sepitem);

			for (int i = 0; i < system.size(); i++) {
				if (system.get(i)) {
					RowItem item = new RowItem(images.get(i), titles.get(i),
							descriptions.get(i), timers.get(i),
							mainConfig.isAppBlocked(descriptions.get(i)),
							mainConfig.isAppTime(descriptions.get(i)));
					rowItems.add(item);

				}
			}

			Bundle b = new Bundle();

			// The boolean travels as the string "true" or "false" and is parsed back in
			// dispatchMessage.
			b.putString("gui", runAdmin + "");

			Message msg = Message.obtain(null, 0);

			msg.setData(b);
			updateUI.sendMessage(msg);

		} catch (Exception e) {
			ServiceRoutines.logError(MyService.dir, MyService.logFile, e);

		}
	}

	/**
	 * Adds one item per menuItems entry, using the array index as both id and order.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listView) {
			menu.setHeaderTitle("Menu");

			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	/**
	 * Every selection counts toward showAd before the chosen action runs on the long-pressed row's
	 * package name.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		showAd();
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String menuItemName = menuItems[menuItemIndex];
		RowItem rowitem = (RowItem) listView.getItemAtPosition(info.position);
		String desc = rowitem.getDesc();


		if (menuItemName.equals("Set Timeout")) {
			timeoutDialog(desc);
		} else if (menuItemName.equals("Show Information")) {
			openDialog(desc);
		} else if (menuItemName.equals("Reset")) {

			// Action 1 in showOkCancel resets only this app's values.
			showOkCancel(1, desc, this, "Reset App Timers");

		}

		return true;
	}

	/**
	 * markOpposite changes the app's mark in Config and returns the new state, which sets the row
	 * icons: NO clears both, YES shows the lock, TIMER shows the clock. The row is then
	 * re-evaluated, so its tint follows the new mark.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {


		RowItem item = (RowItem) parent.getAdapter().getItem(position);

		String app = item.getDesc();

		MARK_APP ret = mainConfig.markOpposite(app);
		if (isNewDb) {
			openDialogHelp();
			isNewDb = false;
		}
		showAd();

		if (ret == MARK_APP.NO) {

			item.setIsLocked(false);
			item.setIsTime(false);

		} else if (ret == MARK_APP.YES) {
			item.setIsLocked(true);
			item.setIsTime(false);


		} else if (ret == MARK_APP.TIMER) {
			item.setIsLocked(false);
			item.setIsTime(true);


		}

		updateGuiLines(position);

		adapter.notifyDataSetChanged();

	}

	/**
	 * Copies Config into the default shared preferences so the settings screen opens with current
	 * values; before loading finishes mainConfig is null and the exception is swallowed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			getMenuInflater().inflate(R.menu.main, menu);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			mainConfig.updateSharedFromConfig(prefs);

		} catch (Exception e) {

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		showAd();
		if (item.getItemId() == R.id.menu_settings) {
			// kill 0 keeps onStop from finishing this activity while settings is in front;
			// onActivityResult sets it back to 1.
			MyService.runPopUp = false;

			setKill(0);
			Intent i = new Intent(this, UserSettingActivity.class);
			startActivityForResult(i, RESULT_SETTINGS);

		} else if (item.getItemId() == R.id.action_refresh) {

			// Action 2 resets every app; it needs no argument.
			showOkCancel(2, null, null, "Reset All Apps Timers");

		} else if (item.getItemId() == R.id.action_help) {
			HelpDialog helpDialog = new HelpDialog(this);
			helpDialog.setTitle("Help");
			helpDialog.show();

		}
		return true;
	}

	/**
	 * Restores kill to 1, and after settings copies the edited preferences back into Config.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setKill(1);

		switch (requestCode) {

		case RESULT_SETTINGS:
			showUserSettings();

			break;
		}

	}

	private void showUserSettings() {
		try {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			mainConfig.updateConfigFromSharedPred(sharedPrefs);

		} catch (Exception e) {
			ServiceRoutines.logError(MyService.dir, MyService.logFile, e);
		}

	}

	/**
	 * val chooses the YES action: 1 clears the values of the package name in arg, 2 calls
	 * initImmed, and any other value only closes the dialog.
	 */
	private void showOkCancel(final int val, final Object arg, Context context,
			String title) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Confirm " + title);

		alertDialog.setMessage("Are you sure?");


		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (val) {
						case 1:
							mainConfig.cleanAppsValues((String) arg);
							break;
						case 2:
							mainConfig.initImmed();
							break;
						}

						dialog.cancel();
					}
				});
		alertDialog.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	/**
	 * Shows the package details produced by getInfo in a titleless, transparent dialog; any
	 * failure is swallowed and no dialog appears.
	 */
	private void openDialog(String app) {
		try {

			final Dialog d = new Dialog(this);
			d.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);

			d.setContentView(R.layout.dialog2);
			d.setCancelable(true);

			ListView myListView = (ListView) d
					.findViewById(R.id.listViewDialog);

			List<RowItem> rowItems = new ArrayList<RowItem>();

			CustomListAdapter adapter = new CustomListAdapter(this, rowItems);
			adapter.setIgnoreAll(true);
			myListView.setAdapter(adapter);

			getInfo(app, rowItems);

			d.show();
		} catch (Exception e) {

		}

	}

	/**
	 * Help text shown once after a fresh database, with a button that dismisses it.
	 */
	private void openDialogHelp() {
		try {

			final Dialog d = new Dialog(this);
			d.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);

			d.setContentView(R.layout.dialoghelp);
			d.setCancelable(true);

			TextView help = (TextView) d.findViewById(R.id.helptext);

			Spanned text = Html
					.fromHtml("<a name=\"Usage\" id=\"usage\"><h3><u>Usage</u></h3>Every application can be blocked after a timeout or immediately. <br>"
							+ "<i>Timeout Lock:</i> Click once on an app and a clock will appear on the right side. This app will be blocked for access after a timeout elapses. "
							+ "A long click will let you set the timeout per application. "
							+ "<br><i>Immediate Lock:</i> Click twice on an app and a lock will appear on the right side. This app will be blocked immediately when accessed."
							+ "<br><br><u>It's highly recommended to use TimesAPP to block the SETTINGS</u>. "
							+ "<br><br>For more information, press the question mark in the upper right side of the screen</a>");
			help.setText(text);

			Button b = (Button) d.findViewById(R.id.helpbutton);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						d.dismiss();
					} catch (Exception e) {

					}
				}
			});

			d.show();


		} catch (Exception e) {

		}

	}

	/**
	 * Appends five rows: package, status from shouldBlock, absolute time, timeout and cumulative
	 * time. Millisecond values are divided by 1000, so a firstBlocked 90000 ms ago shows "90". The
	 * app's launch icon is used when a launch intent exists, otherwise the lock drawable.
	 */
	public static void getInfo(String app, List<RowItem> list) {

		Date date = new Date();
		long ts = date.getTime();
		long commulative_time = mainConfig.getCommulativeTime(app);
		long to = mainConfig.getTimeout(app);
		// -1 means no per-app timeout, so the global one is shown.
		if (to == -1) {
			to = mainConfig.getTimeout();
		}
		long firstBlocked = mainConfig.getFirstBlocked();

		Drawable icon = me.getResources().getDrawable(R.drawable.lock);
		Drawable dot = me.getResources().getDrawable(R.drawable.dot);


		Intent intent = me.getPackageManager().getLaunchIntentForPackage(app);
		if (intent != null) {
			try {
				Drawable tempIcon = me.getPackageManager().getActivityIcon(intent);
				icon = tempIcon;
			} catch (NameNotFoundException e) {

			}

		}

		RowItem row = new RowItem(icon, "Package Name", app, app, false,
				false);
		list.add(row);

		row = new RowItem(dot, "Status", "0", me.shouldBlock(app) ? "Blocked"
				: "Not blocked", false, false);
		list.add(row);

		row = new RowItem(dot, "Absolutte Running time(sec)", "0",
				(firstBlocked == 0) ? 0 + "" : (ts - firstBlocked) / 1000
						+ "", false, false);
		list.add(row);

		row = new RowItem(dot, "Timeout (sec)", "0", to / 1000 + "", false,
				false);
		list.add(row);

		row = new RowItem(dot, "Accommulative Running time (sec)", "0",
				(commulative_time) / 1000 + "", false, false);
		list.add(row);

	}

	/**
	 * Builds a text dump for every app in Config with raw millisecond values; the absolute time is
	 * the same for each app because firstBlocked is global.
	 */
	public static String getInfo() {
		List<String> list = mainConfig.getApps();

		Date date = new Date();
		long ts = date.getTime();
		long firstBlocked = mainConfig.getFirstBlocked();
		String out = "";

		for (int i = 0; i < list.size(); i++) {
			String app = list.get(i);

			long commulative_time = mainConfig.getCommulativeTime(app);
			long last_block = mainConfig.getLastBlockedTime(app);


			out = out + "\n" + app + "\n" + "\tAbsolutte time: "
					+ ((firstBlocked != 0) ? (ts - firstBlocked) : 0)
					+ "  Commulative time: " + commulative_time
					+ "  First block time: " + firstBlocked
					+ "  Last block time: " + last_block;

		}
		return out;
	}

	/**
	 * Picker range is 0 to 300 minutes. The cast binds before the division, so a stored 900000 ms
	 * shows 15, and a stored -1 becomes -1 / 60000 = 0. OK converts back: 15 * 60 * 1000 = 900000,
	 * and 300 minutes is 18000000, which fits in an int.
	 */
	private void timeoutDialog(final String app) {

		RelativeLayout layout = new RelativeLayout(this);
		final NumberPicker aNumberPicker = new NumberPicker(this);
		aNumberPicker.setMaxValue(300);
		aNumberPicker.setMinValue(0);
		aNumberPicker.setValue((int) mainConfig.getTimeout(app) / 60000);
		RelativeLayout.LayoutParams numPickerParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		numPickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		layout.addView(aNumberPicker, numPickerParams);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select The Timeout (Minutes)");
		builder.setView(layout);
		builder.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								mainConfig.setTimeout(
										aNumberPicker.getValue() * 60 * 1000,
										app);
								levelDialog.dismiss();

							}
						})
				.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});
		levelDialog = builder.create();

		levelDialog.show();

	}

	/**
	 * Any running service whose class name contains "app.lm" counts, not only MyService.
	 */
	private boolean CheckIfServiceIsRunning() {

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ((service.service.getClassName()).contains("app.lm")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * mIsBound is set as soon as the bind is requested, before onServiceConnected arrives.
	 */
	void doBindService() {
		bindService(new Intent(this, MyService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	/**
	 * Asks the service to drop this activity's messenger before unbinding; a RemoteException is
	 * ignored and the unbind still happens.
	 */
	void doUnbindService() {
		if (mIsBound) {
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, MyService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
				}
			}
			unbindService(mConnection);
			mIsBound = false;

		}
	}

	/**
	 * On connect, Config is created and start(true) runs with the parked handler, then mMessenger
	 * is registered so the service can send messages back.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);

			mainConfig = new Config(me);
			isNewDb = mainConfig.isNewDB();
			start(true, updateHandler);

			try {
				Message msg = Message.obtain(null, MyService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;

		}
	};

	/**
	 * Coming back to the front restores the default of finishing on stop.
	 */
	public void onResume() {
		super.onResume();



		setKill(1);

	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * With kill at 1, leaving the screen ends the activity; settings and interstitial ads set it
	 * to 0 first so the activity survives them.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (getKill() == 1) {
			finish();
		}
	}

	public void onRestart() {

		super.onRestart();

	}

	/**
	 * Unbinds, drops the package receiver, clears Config's static app cache, releases its database
	 * clients and stops the refresh timer.
	 */
	@Override
	protected void onDestroy() {

		doUnbindService();
		super.onDestroy();

		if (newAppRec != null) {
			unregisterReceiver(newAppRec);
		}

		if (mainConfig != null) {
			try {

				Config.storedApps = null;
				Config.dbAppsClient.release();
				Config.dbConfigClient.release();
			} catch (Exception e) {

			}
		}

		if (timer != null) {
			timer.cancel();
		}

	}

	/**
	 * Receives messages the service sends to mMessenger; the base handleMessage does nothing, so
	 * they are ignored.
	 */
	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {

				super.handleMessage(msg);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Synchronized and static because the flag is read in onStop and written from menu, ad and
	 * result paths.
	 */
	public static synchronized int setKill(int kill) {
		MainActivity.kill = kill;
		return kill;
	}

	public static synchronized int getKill() {
		return kill;

	}

	public void getLists() {
		appsList = mainConfig.getAppsNames();
		updateLists();

	}

	/**
	 * Skips null, "empty" and zero-length names, and packages the PackageManager cannot find (they
	 * get the "(unknown)" label), so all five lists only gain entries together. FLAG_SYSTEM
	 * decides the section; icons load through MyService.me, with R.drawable.loc as fallback.
	 */
	private static void updateLists() {
		titles = new ArrayList<String>();
		descriptions = new ArrayList<String>();
		timers = new ArrayList<String>();
		images = new ArrayList<Drawable>();
		system = new ArrayList<Boolean>();

		final PackageManager pm = me.getApplicationContext()
				.getPackageManager();

		for (int i = 0; i < appsList.size(); i++) {

			String pn = appsList.get(i);
			if (pn == null || pn.equals("empty") || pn.length() == 0) {
				continue;
			}

			ApplicationInfo ai = null;

			try {
				ai = pm.getApplicationInfo(pn, 0);
			} catch (final NameNotFoundException e) {
				ai = null;
			}

			final String applicationName = (String) ((ai != null) ? pm
					.getApplicationLabel(ai) : "(unknown)");

			if (!applicationName.equals("(unknown)")) {
				boolean isSystem = false;
				descriptions.add(pn);
				timers.add(ServiceRoutines.getTimeString(mainConfig
						.getCommulativeTime(pn)));

				if (ai != null) {
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
						isSystem = true;

					}
				}
				system.add(isSystem);

				titles.add(applicationName);
				Drawable icon = MyService.me.getResources().getDrawable(
						R.drawable.loc);

				try {
					icon = MyService.me.getPackageManager().getApplicationIcon(
							pn);
				} catch (NameNotFoundException e) {

				}

				images.add(icon);
			}

		}

	}

	/**
	 * Shows an ad only on a multiple of 12 with one loaded. Calls 1 to 11 do nothing and the 12th
	 * shows it and resets to 0; if none is loaded at 12, the next chance is at 24.
	 */
	public void showAd() {
		countAd++;
		if (mInterstitialAd.isLoaded() && ((countAd % 12) == 0)) {
			// The ad is an activity of its own: kill at 0 keeps onStop from finishing this one
			// while it shows, and onResume sets it back to 1.
			setKill(0);
			mInterstitialAd.show();
			countAd = 0;
		}

	}

}
