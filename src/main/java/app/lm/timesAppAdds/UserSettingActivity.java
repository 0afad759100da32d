package app.lm.timesAppAdds;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that Config.updateConfigFromSharedPred reads when this screen returns.
 */
public class UserSettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
