/*
 * Tests two content providers by fetching each one's local instance through the app's content
 * resolver and calling its manipulate method with an operation, a key, a value array and a column
 * index. One test walks a row through add, modify, get and delete. The other checks that a row
 * added in one provider leaves the other providers' answers unchanged.
 */
package app.lm.timesAppAdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;

public class ProvidersTest extends AppTest {

	/**
	 * Turns the authority into a content URI and unwraps the in-process provider so tests can cast
	 * it and call its own methods.
	 */
	ContentProvider provider(String authority) {
		return app.getContentResolver().acquireContentProviderClient(Uri.parse("content://" + authority))
				.getLocalContentProvider();
	}

	@Test
	public void lockAppsDbAnswersEmptyForAMissingRowChangesOneValueAndDeletes() {
		LockAppsDB apps = (LockAppsDB) provider(LockAppsDB.PROVIDER_NAME);
		assertTrue(apps.isEmpty());
		// A missing key yields an empty string, not null.
		assertEquals("", apps.manipulate(LockAppsDB.TYPE.GET, "com.example.notes", null, 1));

		apps.manipulate(LockAppsDB.TYPE.ADD, "com.example.notes", new String[] { "NO", "-1", "0", "0", "0", "0" }, 0);
		// Only column 2 changes. Column 0 returns the key, and the added values fill columns from
		// 1 on, so columns 1 and 3 keep "NO" and "0".
		apps.manipulate(LockAppsDB.TYPE.MODIFY, "com.example.notes", new String[] { "900000" }, 2);
		assertEquals("com.example.notes", apps.manipulate(LockAppsDB.TYPE.GET, "com.example.notes", null, 0));
		assertEquals("NO", apps.manipulate(LockAppsDB.TYPE.GET, "com.example.notes", null, 1));
		assertEquals("900000", apps.manipulate(LockAppsDB.TYPE.GET, "com.example.notes", null, 2));
		assertEquals("0", apps.manipulate(LockAppsDB.TYPE.GET, "com.example.notes", null, 3));
		assertEquals(Arrays.asList("com.example.notes"), apps.getAll(0));

		apps.manipulate(LockAppsDB.TYPE.DELETE, "com.example.notes", null, 0);
		assertEquals("", apps.manipulate(LockAppsDB.TYPE.GET, "com.example.notes", null, 1));
		assertTrue(apps.isEmpty());
	}

	@Test
	public void eachProviderKeepsItsOwnRows() {
		LockAppsConfigDB config = (LockAppsConfigDB) provider(LockAppsConfigDB.PROVIDER_NAME);
		PassDB pass = (PassDB) provider(PassDB.PROVIDER_NAME);
		assertEquals("", config.manipulate(LockAppsConfigDB.TYPE.GET, "password", null, 1));
		config.manipulate(LockAppsConfigDB.TYPE.ADD, "password", new String[] { "0" }, 0);
		config.manipulate(LockAppsConfigDB.TYPE.MODIFY, "password", new String[] { "1" }, 1);
		assertEquals("1", config.manipulate(LockAppsConfigDB.TYPE.GET, "password", null, 1));
		// For a missing key, PassDB answers "empty" rather than an empty string.
		assertEquals("empty", pass.manipulate(PassDB.TYPE.GET, "password", null, 1));
		assertTrue(((LockAppsDB) provider(LockAppsDB.PROVIDER_NAME)).isEmpty());
	}
}
