package app.lm.timesAppAdds;

/**
 * The stored apps, a row per package: its mark (NO, YES, TIMER), its timeout in ms or -1, its
 * cumulative time in ms, a fourth value, the time it was last seen on top in ms and a sixth value.
 * GET answers "" where the package has no row.
 */
public class LockAppsDB extends PassDB {

	public static String PROVIDER_NAME = "app.lm.timesAppAdds.LockAppsDB";

	public LockAppsDB() {
		super(PROVIDER_NAME, "lockAppsDB", 6, "");
	}
}
