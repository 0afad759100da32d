/*
 * Broadcast receiver that asks MyService to refresh its app list when an intent arrives. This
 * happens only if the service is configured and the intent's data URI does not contain
 * "lm.timesApp".
 */
package app.lm.timesAppAdds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class newApp extends BroadcastReceiver {
	public newApp() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MyService.serviceConfig != null) {
			Uri uri = intent.getData();
			if (!uri.toString().contains("lm.timesApp"))
				MyService.refreshApps();
		}
	}
}
