/*
 * Preference screen loaded from the account preferences XML resource. When the Debug boolean
 * resource is true, it logs its creation and, on pause, logs a resync message if the
 * shouldForceSync flag has been raised.
 */
package au.com.nordalix.library.views;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

public class AccountPreferences extends PreferenceActivity {
	private boolean shouldForceSync = false;

	public static final String TAG  								= "AccountPreferences";
	
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.i(TAG, "onCreate");
        addPreferencesFromResource(R.xml.account_preferences);

        // This anonymous change listener raises shouldForceSync and returns true, which lets the
        // preference keep the new value.
        new Preference.OnPreferenceChangeListener() {
            @Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				shouldForceSync = true;
				return true;
			}

        };
    }

    @Override
    public void onPause() {
        super.onPause();
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
	        if(shouldForceSync) {
	            Log.i("Preferences", "RESYNCH");
	        }
		}
    }

}
