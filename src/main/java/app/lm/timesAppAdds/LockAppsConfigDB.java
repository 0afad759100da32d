package app.lm.timesAppAdds;

/**
 * The settings that Config keeps, a row per key with its value. GET answers "" where the key has
 * no row.
 */
public class LockAppsConfigDB extends PassDB {

	public static String PROVIDER_NAME = "app.lm.timesAppAdds.LockAppsConfigDB";

	public LockAppsConfigDB() {
		super(PROVIDER_NAME, "lockAppsConfigDB", 1, "");
	}
}
