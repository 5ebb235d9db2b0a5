/*
 * Loads the account settings screen from an XML resource and logs its lifecycle when the Debug
 * boolean resource is true.
 */
package au.com.nordalix.views;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.todayvip.R;

public class AccountPreferences extends PreferenceActivity  {
	public static final String TAG = "AccountPreferences";
	private boolean shouldForceSync = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i(TAG, "onCreate");
		addPreferencesFromResource(R.xml.account_preferences);

		// Sets shouldForceSync whenever a preference it listens to changes, and returning true
		// accepts the new value.
		Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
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
		// Logs a resync notice only if a change was flagged and debug logging is on.
		if (shouldForceSync && LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i("Preferences", "RESYNCH");
	}
	 

}
