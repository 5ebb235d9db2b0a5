/*
 * Drives the app's account authenticator the way the system would. It binds
 * AccountAuthenticatorService, asks it to add an account and opens AuthenticatorActivity from the
 * intent it returns. It then signs in through that screen against the stub survey server and
 * checks what the sign-in stored in AccountManager. Last, it checks that the same authenticator
 * hands out an auth token for the stored account. The anonymous response object is the only way
 * replies come back.
 */
package au.com.nordalix.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import au.com.nordalix.todayvip.AppHost;
import au.com.nordalix.todayvip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {
	/**
	 * Holds the last Bundle passed to onResult; it stays null until the first reply and is
	 * overwritten by each later one. The test reads it directly after each authenticator call, so
	 * a reply given later would leave it null or stale.
	 */
	private Bundle result;

	@After
	public void finish() {
		// Stops the stub server and dismisses any dialog still showing. AppHost starts the server
		// only when none is running, so without this a server would carry into the next test.
		AppHost.finish();
	}

	/**
	 * onRequestContinued and onError do nothing. A failed call therefore leaves result unchanged,
	 * and the test fails later on a null or stale Bundle.
	 */
	private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
		public void onResult(Bundle value) {
			result = value;
		}

		public void onRequestContinued() {
		}

		public void onError(int errorCode, String errorMessage) {
		}
	};

	@Test
	public void addAccountSignsInThroughAuthenticatorActivity() throws Exception {
		AppHost.startServer();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
		// The system's part: bind the authenticator service and start the intent it hands back.
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				Robolectric.setupService(AccountAuthenticatorService.class).onBind(new Intent("android.accounts.AccountAuthenticator")));
		String accountType = app.getString(R.string.account_type);
		String tokenType = app.getString(R.string.authtoken_type);
		// The reply to addAccount is read for an intent under KEY_INTENT, not for an account; that
		// intent opens the sign-in screen below.
		authenticator.addAccount(response, accountType, tokenType, null, new Bundle());
		Intent login = result.getParcelable(AccountManager.KEY_INTENT);

		// setup() takes the activity through create, start and resume with the login intent, so
		// the screen gets the extras the authenticator put on it.
		final AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, login).setup().get();
		((EditText) activity.findViewById(R.id.username_edit)).setText("listener@example.com");
		((EditText) activity.findViewById(R.id.password_edit)).setText("secret1");
		// Sign-in finishes in the background. waitFor steps the main looper every 20 ms until the
		// activity is finishing and fails after 20 seconds.
		activity.handleLogin(null);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});

		AccountManager am = AccountManager.get(app);
		Account account = new Account("listener@example.com", accountType);
		// The stored user data and the syncable flag show that the sign-in created a full account,
		// not only a token.
		assertEquals("12345", am.getUserData(account, "PERSONID"));
		assertEquals("FALSE", am.getUserData(account, "REMEMBERME"));
		assertEquals(1, ContentResolver.getIsSyncable(account, DatabaseProviderAdapter_todayvip.AUTHORITY));
		assertTrue(am.peekAuthToken(account, tokenType).length() > 0);

		// This second call goes through the same authenticator for the stored account and
		// overwrites result with the token reply.
		authenticator.getAuthToken(response, account, tokenType, new Bundle());
		assertTrue(result.getString(AccountManager.KEY_AUTHTOKEN).length() > 0);
		assertEquals("listener@example.com", result.getString(AccountManager.KEY_ACCOUNT_NAME));
	}
}
