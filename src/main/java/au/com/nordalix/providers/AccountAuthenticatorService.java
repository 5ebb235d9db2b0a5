/*
 * Hosts the account authenticator for the system: onCreate builds one AccountAuthenticator and
 * onBind returns its binder.
 */
package au.com.nordalix.providers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.todayvip.R;

public class AccountAuthenticatorService extends Service {
	private static final String TAG = "AuthenticationService";
	private AccountAuthenticator mAuthenticator;

	@Override
	public void onCreate() {
		// Logs only when the Debug resource is true and verbose logging is enabled for the tag.
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			if (Log.isLoggable(TAG, Log.VERBOSE)) {
			Log.v(TAG, "SampleSyncAdapter Authentication Service started.");
		}
		mAuthenticator = new AccountAuthenticator(this);
	}

	@Override
	public void onDestroy() {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			if (Log.isLoggable(TAG, Log.VERBOSE)) {
			Log.v(TAG, "SampleSyncAdapter Authentication Service stopped.");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			if (Log.isLoggable(TAG, Log.VERBOSE)) {
			Log.v(TAG, "getBinder()...  returning the AccountAuthenticator binder for intent " + intent);
		}
		// Relies on onCreate having run, which Android does before any onBind call.
		return mAuthenticator.getIBinder();
	}
}
