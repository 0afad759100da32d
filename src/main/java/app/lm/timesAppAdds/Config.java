/*
 * Keeps the app-locker settings and per-app lock records, mirroring them between two local content
 * providers, instance fields and SharedPreferences. The config provider holds named string values,
 * and the apps provider holds one row per package with numbered columns. Both constructors resolve
 * the providers into static fields, then call startDB, which either seeds defaults into an empty
 * apps store or loads stored values and runs version upgrades. It can then reconcile stored apps
 * with installed ones and mark "init" true. Most getters re-read the provider on every call, while
 * the sorted app list is cached in the static storedApps until refreshApps clears it.
 */
package app.lm.timesAppAdds;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Config {// holds all the configurations and apps
	
	/**
	 * Provider references are static, so every Config instance shares them and each constructor
	 * overwrites the values left by the previous one.
	 */
	public static ContentProviderClient dbConfigClient;
	public static LockAppsConfigDB dbConfig;
	public static ContentProviderClient dbAppsClient;
	public static LockAppsDB dbApps;
	private static int offset = 5;
	/**
	 * Cache of the sorted app list filled by getAppsNames; null forces a reload from the apps
	 * provider.
	 */
	public static List<String> storedApps = null;

	/**
	 * The enum names are stored as text in apps column 1: isAppBlocked matches YES, and isAppTime
	 * treats any value other than NO or YES as timed.
	 */
	public enum MARK_APP {
		NO, YES, TIMER
	}

	private boolean isAbs = true;
	private boolean isRunning = true;
	private boolean blockNew = false;
	private boolean floatingHead = true;
	/**
	 * Milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
	 */
	private long timeout = 2 * 60 * 60 * 1000; // 2 hours
	private String password = "0";
	private String email = "";
	private boolean pattern = false;
	private long firstBlocked = 0;
	private long dayOfMonth = 0;
	private boolean initNextStep = false;
	private boolean initDone = false;

	public int numRecentApps = 5;
	Context context = null;
	/**
	 * When true, getAppsNames reloads from the provider on every call instead of returning the
	 * cache.
	 */
	boolean clearList=false;

	/**
	 * Takes only the in-process provider objects and releases each client at once, then waits for
	 * whichever Config is doing the full startup to finish.
	 */
	public Config(Context con) {
		ContentProviderClient db = con.getContentResolver().acquireContentProviderClient(Uri.parse("content://" + LockAppsConfigDB.PROVIDER_NAME));
		dbConfig = (LockAppsConfigDB) db.getLocalContentProvider();
		db.release();
		db = con.getContentResolver().acquireContentProviderClient(Uri.parse("content://" + LockAppsDB.PROVIDER_NAME));
		dbApps = (LockAppsDB) db.getLocalContentProvider();
		db.release();
		// wait until the full initialization has finished
		String init = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "init", null, 1);
		// Blocks the calling thread, polling once a second, while "init" reads exactly "false";
		// startDB writes "true" only when it runs with refreshing enabled, and any other value
		// ends the wait.
		while (init.equals("false")) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			init = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "init", null, 1);
		}
		// Passing true skips refreshApps and leaves "init" untouched, since that work belongs to
		// the refreshing path.
		startDB(con, true); // populate locals
	}

	/**
	 * Keeps both clients in the static fields instead of releasing them, and starts the full path
	 * that refreshes apps and sets "init" to true.
	 */
	public Config(Context con, boolean refresh) {
		dbConfigClient = con.getContentResolver().acquireContentProviderClient(Uri.parse("content://" + LockAppsConfigDB.PROVIDER_NAME));
		if (dbConfigClient != null) {
			dbConfig = (LockAppsConfigDB) dbConfigClient.getLocalContentProvider();
		}
		// Cleared first so a failed acquire leaves dbApps null rather than pointing at an earlier
		// provider; dbConfig has no such reset and keeps its previous value.
		dbApps = null;
		dbAppsClient = con.getContentResolver().acquireContentProviderClient(Uri.parse("content://" + LockAppsDB.PROVIDER_NAME));
		if (dbAppsClient != null) {
			dbApps = (LockAppsDB) dbAppsClient.getLocalContentProvider();
		}

		startDB(con);
	}
	
	public boolean isInitDone(){
		return initDone;
	}

	/**
	 * Treats a package as a system app when its first signature equals the first signature of the
	 * "android" platform package; a NameNotFoundException for either package yields false.
	 */
	public boolean isSystemApp(String package_name, PackageManager mPackageManager) {
		boolean isSystem = false;
		try {
			PackageInfo target_pkg_info = mPackageManager.getPackageInfo(package_name, PackageManager.GET_SIGNATURES);
			PackageInfo sys = mPackageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
			if ((target_pkg_info != null) && (target_pkg_info.signatures != null)
					&& (sys.signatures[0].equals(target_pkg_info.signatures[0]))) {
				isSystem = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isSystem;
	}
	
	/**
	 * Collects the processName of every installed application that has a launch intent or whose
	 * processName contains "install" in any case. Anything whose packageName contains
	 * "lm.timesApp" is skipped, and processName is the key stored in the apps provider.
	 */
	public List<String> getApps() {
		List<String> apps = new ArrayList<String>();
		PackageManager packageManager = this.context.getPackageManager();
		Intent mainIntent = new Intent( Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities( mainIntent, 0);
		Collections.sort(pkgAppsList, new ResolveInfo.DisplayNameComparator(packageManager));
		
		List<ApplicationInfo> packs = packageManager.getInstalledApplications(PackageManager.GET_META_DATA); 
		for (ApplicationInfo packageInfo : packs) {
			if(packageInfo != null){
				 if  (packageManager.getLaunchIntentForPackage(packageInfo.processName) != null
						 || packageInfo.processName.toLowerCase().contains("install")) {
					if(!packageInfo.packageName.equals(packageInfo.processName))
						System.out.println("asa");
					 if(!packageInfo.packageName.contains("lm.timesApp"))
						apps.add(packageInfo.processName);
				}
			}
		}
		
		return apps;
	}

	public void refreshApps() {
		refreshApps(true);
	}

	/**
	 * Reconciles the apps provider with getApps: unknown installed apps are added, and stored apps
	 * no longer installed are deleted.
	 */
	public void refreshApps(boolean block) {
		// Read before any additions, so apps added below are never tested for deletion in the same
		// pass.
		List<String> arrStr = getAppsNames(); // extract from db
		List<String> str = getApps(); // the apps in the device

		// add new apps
		for (int i = 0; i < str.size(); i++) {
			String app = str.get(i);
			String ret = dbApps.manipulate(LockAppsDB.TYPE.GET, app, null, 0);
			// An empty result for column 0 means the app has no row yet.
			if (ret.length() == 0) {
				boolean blockApp = shouldBlockNew();
				// New rows start with a YES or NO mark chosen by the stored blockNew setting,
				// followed by -1 and four zeros.
				dbApps.manipulate(LockAppsDB.TYPE.ADD, app, new String[] { blockApp ? "YES" : "NO", "-1", "0", "0", "0", "0" },
						0); // app wasn't in db
			}
		}
		// remove deleted apps
		for (int i = 0; i < arrStr.size(); i++) {
			String app = arrStr.get(i);
			boolean found = false;
			// Linear search, so the pass costs stored apps times installed apps comparisons.
			for (int j = 0; j < str.size(); j++) {
				if (str.get(j).equals(app)) {
					found = true;
					break;
				}
			}
			if (!found) { // app was deleted
				dbApps.manipulate(LockAppsDB.TYPE.DELETE, app, null, 0);
			}
		}
		
		// Drops the cache so the next getAppsNames rereads and resorts the changed rows.
		storedApps = null; //refresh
	}

	/**
	 * Records the new version and applies each upgrade step whose threshold lies above the old
	 * version; both strings must parse as integers. For example, old "3" and current "5" modify
	 * the version row, skip the wipe because 3 is not below 2, and add the floatingHead row
	 * because 3 < 5. An empty old version adds the version row and runs both steps.
	 */
	private void upgrade(String current_version, String oldVersion) {

		if (current_version.length() != 0) {
			if (!current_version.equals(oldVersion)) {
				if (oldVersion.length() == 0)
					dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "version", new String[] { current_version }, 0);
				else
					dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "version", new String[] { current_version }, 0);
				int curVer = Integer.parseInt(current_version);

				if (curVer >= 2) {
					if (oldVersion.length() == 0 || Integer.parseInt(oldVersion)<2) { // remove all stored apps
						List<String> arrStr = getAppsNames();
						for (int i = 0; i < arrStr.size(); i++) {
							String app = arrStr.get(i);
							dbApps.manipulate(LockAppsDB.TYPE.DELETE, app, null, 0);
						}
					}
				}
				if (curVer >= 5) {
					if (oldVersion.length() == 0 || Integer.parseInt(oldVersion)<5) { // add the floating head setting
						dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "floatingHead", new String[] { Boolean.toString(this.floatingHead) }, 0);
					}
				}

			}
		}
	}

	public void startDB(Context con) {
		startDB(con, false);
	}

	/**
	 * Whether the database is new is decided by the apps provider being empty, not by the config
	 * provider.
	 */
	public void startDB(Context con, boolean dontRefresh) {

		String current_version;
		boolean newdb = false;
		if (dbApps.isEmpty()) {
			newdb = true;
		}

		this.context = con;

		// Resource value is the fallback; the installed versionCode replaces it whenever the
		// package lookup succeeds.
		current_version = con.getResources().getString(R.string.codeversion);
		
		try {
			PackageInfo pinfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
			current_version = String.valueOf(pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			current_version = con.getResources().getString(R.string.codeversion);
		}
		if (newdb) {
			// write classes data to db
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "enabled", new String[] { Boolean.toString(isRunning) }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "isAbs", new String[] { Boolean.toString(isAbs) }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "useTime", new String[] { Long.toString(timeout) }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "password", new String[] { "0" }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "pattern", new String[] { Boolean.toString(pattern) },
					0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "firstBlocked", new String[] { Long.toString(firstBlocked) }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "day", new String[] { Long.toString(dayOfMonth) }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "blockNew", new String[] { Boolean.toString(blockNew) }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "email", new String[] { "" }, 0);
			// Seeded as "false" so any one-argument constructor waits until the refresh at the end
			// of this method flips it.
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "init", new String[] { "false" }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "newdb", new String[] { "true" }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "version", new String[] { current_version }, 0);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.ADD, "floatingHead", new String[] { Boolean.toString(floatingHead) }, 0);
		} else { // already have old db

			String enabled, abs, time, pass, pat, stBlocked, day, blockNewApps, emailStr, version, floatingHead;

			enabled = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "enabled", null, 1);
			abs = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "isAbs", null, 1);
			time = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "useTime", null, 1);
			pass = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "password", null, 1);
			pat = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "pattern", null, 1);
			stBlocked = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "firstBlocked", null, 1);
			day = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "day", null, 1);
			blockNewApps = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "blockNew", null, 1);
			emailStr = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "email", null, 1);
			version = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "version", null, 1);
			floatingHead = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "floatingHead", null, 1);
			
			// Empty values fall back to defaults, but firstBlocked and day have no empty check and
			// Long.parseLong throws on an empty string.
			timeout = (time.length() == 0) ? 2 * 60 * 60 * 1000 : Long.parseLong(time); // default 2 hours
			isRunning = enabled.length() == 0 ? true : Boolean.parseBoolean(enabled);
			isAbs = abs.length() == 0 ? true : Boolean.parseBoolean(abs);
			this.password = pass;
			// An empty stored pattern defaults to true, although the field itself starts as false.
			pattern = (pat.length() == 0) ? true : Boolean.parseBoolean(pat);
			firstBlocked = Long.parseLong(stBlocked);
			dayOfMonth = Long.parseLong(day);
			blockNew = blockNewApps.length() == 0 ? false : Boolean.parseBoolean(blockNewApps);
			this.email = emailStr;
			this.floatingHead = floatingHead.length() == 0 ? true : Boolean.parseBoolean(floatingHead);
			
			// Upgrades run only for an existing database; a fresh one already holds the current
			// version and floatingHead rows.
			upgrade(current_version, version);
		}

		if (!dontRefresh) {
			refreshApps(false);
			dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "init", new String[] { "true" }, 0);
		}
	}

	/**
	 * Column 0 returns an empty string for a package with no row.
	 */
	public boolean isAppExist(String packageName) {
		String ret = dbApps.manipulate(LockAppsDB.TYPE.GET,packageName, null, 0);
		return ret.length() != 0;
	}

	/**
	 * Cycles the mark: YES becomes NO, a timed value becomes YES, and NO becomes TIMER. For
	 * example, an app marked TIMER fails isAppBlocked, passes isAppTime, and is set to YES.
	 */
	public MARK_APP markOpposite(String packageName) {
		MARK_APP ret;
		if (isAppBlocked(packageName)) {
			unblockApp(packageName);
			ret = MARK_APP.NO;
		} else if (isAppTime(packageName)) {
			blockApp(packageName);
			ret = MARK_APP.YES;
		} else if (!isAppBlocked(packageName)) {
			timeApp(packageName);
			ret = MARK_APP.TIMER;
		} else {
			ret = MARK_APP.NO;
		}

		return ret;
	}

	public boolean isAppBlocked(String packageName) {
		String val = dbApps.manipulate(LockAppsDB.TYPE.GET,packageName, null, 1);
		return val.equals(MARK_APP.YES.toString());
	}

	public boolean isAppTime(String packageName) {
		String val = dbApps.manipulate(LockAppsDB.TYPE.GET,packageName, null, 1);
		// Any value other than the names NO or YES, including an empty string, counts as timed.
		return !(val.equals(MARK_APP.NO.toString()) || val.equals(MARK_APP.YES.toString()));
	}

	/**
	 * Reads apps column 2; Long.valueOf throws if the value is empty or non-numeric.
	 */
	public long getTimeout(String packageName) {
		return Long.valueOf(dbApps.manipulate(LockAppsDB.TYPE.GET, packageName, null, 2));
	}

	public void markApp(MARK_APP newMark,String packageName) {
		dbApps.manipulate(LockAppsDB.TYPE.MODIFY,packageName, new String[] { newMark.toString() }, 1);
	}

	public void blockApp(String packageName) {
		markApp(MARK_APP.YES,packageName);
	}

	public void unblockApp(String packageName) {
		markApp(MARK_APP.NO,packageName);
	}

	public void timeApp(String packageName) {
		markApp(MARK_APP.TIMER,packageName);
	}

	public void setTimeout(long time,String packageName) {
		dbApps.manipulate(LockAppsDB.TYPE.MODIFY,packageName, new String[] { Long.toString(time) }, 2);
	}

	/**
	 * Orders blocked apps first, then timed ones, then the rest, keeping the input order within
	 * each group. The caller's list is modified, with moved entries overwritten by "" as a taken
	 * marker, so entries that are already empty never appear in the output.
	 */
	public List<String> sort(List<String> ret) {
		List<String> sorted = new ArrayList<String>();
		// add blocked apps
		for (int i = 0; i < ret.size(); i++) {
			if (isAppBlocked(ret.get(i))) {
				sorted.add(ret.get(i));
				ret.set(i, "");
			}
		}
		// add timed apps
		for (int i = 0; i < ret.size(); i++) {
			if (!ret.get(i).isEmpty() && isAppTime(ret.get(i))) {
				sorted.add(ret.get(i));
				ret.set(i, "");
			}
		}
		// add the rest
		for (int i = 0; i < ret.size(); i++) {
			if (!ret.get(i).isEmpty()) {
				sorted.add(ret.get(i));
			}
		}

		return sorted;
	}
	
	/**
	 * Returns the shared static list itself, so callers that modify it change the cache. A null
	 * from getAll returns a fresh empty list and leaves the cache as it was.
	 */
	public List<String> getAppsNames() {
		List<String> ret;
		if(storedApps==null || storedApps.size()==0 || this.clearList){
			ret = dbApps.getAll(0);
			if(ret==null)
				return new ArrayList<String>();
			storedApps = sort(ret);
			return storedApps;
		}else{
			return storedApps;
		}
	}

	public void updateConfigFromSharedPred(SharedPreferences mSharedPrefs) {
		// The preference holds minutes: the default "120" becomes 120 * 60 * 1000 = 7,200,000 ms.
		timeout = Long.parseLong(mSharedPrefs.getString("prefTimeout", "120")) * 60 * 1000;
		isRunning = mSharedPrefs.getBoolean("prefEnableApp", true);
		isAbs = mSharedPrefs.getBoolean("prefAbsTime", true);
		blockNew = mSharedPrefs.getBoolean("prefBlockNewApps", false);
		floatingHead = mSharedPrefs.getBoolean("prefFloatingHead", true);
		
		boolean tempPattern = mSharedPrefs.getBoolean("prefPattern", true);
		// Switching between pattern and text lock clears the stored password, so an old secret
		// never carries into the other mode.
		if(tempPattern != pattern)
			updatePassword("");
		pattern = tempPattern;
		// Read from the provider before the MODIFY below, so it holds the previously stored
		// enabled state.
		boolean tempRunning = isRunning();
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "enabled", new String[] { Boolean.toString(isRunning) }, 1);
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "isAbs", new String[] { Boolean.toString(isAbs) }, 1);
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "useTime", new String[] { Long.toString(timeout) }, 1);
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "pattern", new String[] { Boolean.toString(pattern) },
				1);
		
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "blockNew", new String[] { Boolean.toString(blockNew) },
				1);
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "floatingHead", new String[] { Boolean.toString(floatingHead) },
				1);
		// On a disabled-to-enabled transition the firstBlocked timestamp is reset to 0.
		if(!tempRunning && isRunning){ //if not running and now running, must reset first blocked
			setFirstBlocked(0);
		}
	}

	public void updateSharedFromConfig(SharedPreferences mSharedPrefs) {
		
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean("prefEnableApp", isRunning);
		editor.putBoolean("prefAbsTime", isAbs);
		editor.putBoolean("prefPattern", pattern);
		// Converts back to minutes: 7,200,000 / 60000 writes "120", matching
		// updateConfigFromSharedPred.
		editor.putString("prefTimeout", Long.toString(timeout / 60000));
		editor.putBoolean("prefBlockNewApps", blockNew);
		editor.putBoolean("prefFloatingHead", floatingHead);
		// commit writes synchronously, so the preferences are persisted when this method returns.
		editor.commit();
	}

	public String getEmail() {
		return dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "email", null, 1);
	}

	public String getPassword() {
		return dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "password", null, 1);
	}

	public void updatePassword(String newPassword) {
		this.password = newPassword;
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "password", new String[] { this.password }, 1);
	}

	public void updateEmail(String email) {
		this.email = email;
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "email", new String[] { this.email }, 1);
	}

	public long getCommulativeTime(String packageName) {
		String ret = dbApps.manipulate(LockAppsDB.TYPE.GET,packageName, null, 3);
		// An empty value counts as 0 instead of failing to parse.
		return ret.isEmpty()?0:Long.valueOf(ret);
	}

	public void setCommulativeTime(String packageName, long value) {
		dbApps.manipulate(LockAppsDB.TYPE.MODIFY,packageName, new String[] { Long.toString(value) }, 3);
	}

	/**
	 * Reads apps column 5 and throws on an empty value.
	 */
	public long getLastBlockedTime(String packageName) {
		String val = dbApps.manipulate(LockAppsDB.TYPE.GET,packageName, null, 5);
		return Long.valueOf(val);
	}

	public void setLastBlockedTime(String packageName, long value) {
		dbApps.manipulate(LockAppsDB.TYPE.MODIFY,packageName, new String[] { Long.toString(value) }, 5);
	}

	/**
	 * Resets the counters of every installed app and zeroes the stored firstBlocked and day values
	 * at once.
	 */
	public void initImmed() {
		cleanAppsValues();
		setFirstBlocked(0);
		setDay(0);
	}

	public void init() {
		initNextStep = true;
	}

	public void cleanAppsValues() {
		// Iterates installed apps from getApps, not the stored list, and zeroes columns 3 through
		// 6 for each.
		List<String> arr = getApps(); // the apps in the device

		for (int i = 0; i < arr.size(); i++) {
			dbApps.manipulate(LockAppsDB.TYPE.MODIFY, arr.get(i), new String[] { "0" }, 3);
			dbApps.manipulate(LockAppsDB.TYPE.MODIFY, arr.get(i), new String[] { "0" }, 4);
			dbApps.manipulate(LockAppsDB.TYPE.MODIFY, arr.get(i), new String[] { "0" }, 5);
			dbApps.manipulate(LockAppsDB.TYPE.MODIFY, arr.get(i), new String[] { "0" }, 6);
		}
	}

	public void cleanAppsValues(String packageName) {
		dbApps.manipulate(LockAppsDB.TYPE.MODIFY, packageName, new String[] { "0" }, 3);
		dbApps.manipulate(LockAppsDB.TYPE.MODIFY, packageName, new String[] { "0" }, 4);
		dbApps.manipulate(LockAppsDB.TYPE.MODIFY, packageName, new String[] { "0" }, 5);
		dbApps.manipulate(LockAppsDB.TYPE.MODIFY, packageName, new String[] { "0" }, 6);
	}

	public long getFirstBlocked() {
		String ret = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "firstBlocked", null, 1);
		// Long.parseLong throws NumberFormatException if the stored value is empty.
		return Long.parseLong(ret);
	}
	public long getTimeout(){
		String ret = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "useTime", null, 1);
		return Long.parseLong(ret);
	}
	public boolean getIsAbs(){
		String ret = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "isAbs", null, 1);
		return ret.length() == 0 ? true : Boolean.parseBoolean(ret);
	}

	public void setFirstBlocked(long value) {
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "firstBlocked", new String[] { Long.toString(value) }, 1);
		this.firstBlocked = value;
	}

	public long getDay() {
		String ret = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "day", null, 1);
		return Long.parseLong(ret);
	}

	public void setDay(long value) {
		dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "day", new String[] { Long.toString(value) }, 1);
		this.dayOfMonth = value;
	}

	public boolean isPattern() {
		String ret = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "pattern", null, 1);
		return ret.length() == 0 ? true : Boolean.parseBoolean(ret);
	}
	public boolean isRunning() {
		String ret = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "enabled", null, 1);
		return ret.length() == 0 ? true : Boolean.parseBoolean(ret);
	}
	/**
	 * One-shot flag: the first call after seeding returns true and stores "false", so later calls
	 * return false; a missing value also counts as new.
	 */
	public boolean isNewDB() {
		String ret = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "newdb", null, 1);
		boolean isNewDB = ret.length() == 0 ? true : Boolean.parseBoolean(ret);
		if(isNewDB)
			dbConfig.manipulate(LockAppsConfigDB.TYPE.MODIFY, "newdb", new String[] { "false" }, 0);
		return isNewDB;
	}
	public boolean shouldBlockNew() {
		String ret = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "blockNew", null, 1);
		// An empty value defaults to true here, whereas startDB defaults blockNew to false when
		// loading.
		return ret.length() == 0 ? true : Boolean.parseBoolean(ret);
	}
	public boolean shouldShowFloatingHead() {
		String ret = dbConfig.manipulate(LockAppsConfigDB.TYPE.GET, "floatingHead", null, 1);
		return ret.length() == 0 ? true : Boolean.parseBoolean(ret);
	}
}
