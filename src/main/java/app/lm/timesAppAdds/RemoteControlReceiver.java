/*
 * Declares a broadcast receiver whose onReceive is empty, so every broadcast delivered to it is
 * ignored.
 */
package app.lm.timesAppAdds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoteControlReceiver extends BroadcastReceiver {

	public RemoteControlReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
