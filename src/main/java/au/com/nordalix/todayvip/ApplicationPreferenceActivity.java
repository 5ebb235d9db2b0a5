/*
 * Preference screen that shows the entries of the application_preferences XML.
 */
package au.com.nordalix.todayvip;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;

/**
 * Settings screen over the application_prefs file that ApplicationSharedPreferences reads.
 */
public class ApplicationPreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name must be set before addPreferencesFromResource, so the inflated preferences bind
		// to that file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(ApplicationSharedPreferences.PREFS_NAME);
		addPreferencesFromResource(R.xml.application_preferences);
	}
}
