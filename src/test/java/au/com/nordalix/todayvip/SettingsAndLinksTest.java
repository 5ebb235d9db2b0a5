package au.com.nordalix.todayvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.webkit.WebView;

import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.views.AccountPreferences;
import au.com.nordalix.library.views.Webviewer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndLinksTest {

	@After
	public void finish() {
		AppHost.finish();
	}

	@Test
	public void menuAndGearOpenSettingsThatTheAppReadsBack() throws Exception {
		AppHost.startServer();
		ApplicationActivity home = AppHost.startApp();
		shadowOf(home).clickMenuItem(R.id.menu_settings);
		Intent fromMenu = shadowOf(home).getNextStartedActivity();
		assertEquals(ApplicationPreferenceActivity.class.getName(), fromMenu.getComponent().getClassName());
		// getNextStartedActivity removes the intent it returns, so the menu's intent has already
		// been taken and the next call sees only the one started by NextButton.
		home.findViewById(R.id.NextButton).performClick();
		assertEquals(ApplicationPreferenceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The activity is built from the menu's intent and run through setup, so its preferences
		// exist before findPreference is called.
		ApplicationPreferenceActivity settings = Robolectric.buildActivity(ApplicationPreferenceActivity.class, fromMenu).setup().get();
		((EditTextPreference) settings.findPreference("SERVERIP")).setText("http://localhost:9090/Remote/v1/");
		((CheckBoxPreference) settings.findPreference("CGMMESSAGES")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("SyncAutomatically")).setChecked(false);
		// The values are read back with the home activity as context, so the assertions show what
		// the app itself will read rather than what the preference objects hold.
		assertEquals("http://localhost:9090/Remote/v1/", ApplicationSharedPreferences.getServerIpAddress(home));
		assertFalse(ApplicationSharedPreferences.CanReceiveCGMMessages(home));
		assertFalse(ApplicationSharedPreferences.getSyncAutomatically(home));

		assertNotNull(Robolectric.buildActivity(AccountPreferences.class).setup().get().getPreferenceScreen());
	}

	@Test
	public void homeScreenLinksOpenTheContentsPages() throws Exception {
		AppHost.startServer();
		ApplicationActivity home = AppHost.startApp();
		int[] links = { R.id.Privacy, R.id.Rules, R.id.FAQ, R.id.RegistrationLinkText };
		String[] pages = { "privacy", "rules", "faq", "register" };
		for (int i = 0; i < links.length; i++) {
			home.findViewById(links[i]).performClick();
			assertEquals("http://localhost:8080/pages/" + pages[i] + ".html", shadowOf(home).getNextStartedActivity().getStringExtra("URL"));
		}
		// LogonHandler is called with a null View, and the dialog it shows is then taken as the
		// latest dialog.
		home.LogonHandler(null);
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.forgotpasswordText).performClick();
		Intent forgot = shadowOf(home).getNextStartedActivity();
		assertEquals(Webviewer.class.getName(), forgot.getComponent().getClassName());

		// Building Webviewer from the captured intent checks the URL that its WebView actually
		// loads, not just the extra that was passed to it.
		Webviewer viewer = Robolectric.buildActivity(Webviewer.class, forgot).setup().get();
		assertEquals("http://localhost:8080/pages/forgot_password.html", shadowOf((WebView) viewer.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
