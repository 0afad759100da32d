/*
 * Device administrator receiver whose init asks the user, through the system's add-admin screen,
 * to make the app an administrator.
 */
package app.lm.timesAppAdds;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MyAdmin extends DeviceAdminReceiver {

	/**
	 * Asks the user to make the app a device administrator, unless it already is one.
	 */
	public static void init(Activity activity, int requestCode) {
		ComponentName admin = new ComponentName(activity, MyAdmin.class);
		DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Only an inactive admin starts the request; otherwise nothing is started and no result
		// comes back for requestCode.
		if (!dpm.isAdminActive(admin)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
