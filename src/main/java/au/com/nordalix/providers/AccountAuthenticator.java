/*
 * Answers Android account-manager requests for this app's account type. addAccount always returns
 * an intent for AuthenticatorActivity carrying the caller's response object, so the login screen
 * can report the outcome. getAuthToken logs in to the server with the stored password and returns
 * the token directly, and returns the same kind of intent when there is no password or no token.
 * confirmCredentials, getAuthTokenLabel and updateCredentials return null, and hasFeatures returns
 * a fixed answer.
 */
package au.com.nordalix.providers;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.sync.AuthenticationResponse;
import au.com.nordalix.library.sync.NetworkUtilities;
import au.com.nordalix.todayvip.R;

class AccountAuthenticator extends AbstractAccountAuthenticator {

	private static final String TAG = "Authenticator";
	private final Context mContext;
	public AccountAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle options)  {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.v(TAG, "addAccount()");
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.v(TAG, "confirmCredentials()");
		return null;
	}

	@Override
	public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.v(TAG, "editProperties()");
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(final AccountAuthenticatorResponse response,
							   final Account account, final String authTokenType, final Bundle loginOptions)
			throws NetworkErrorException
	{
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.v(TAG, "getAuthToken()");

		Bundle bundle;
		// Any token type other than the configured one gets an error bundle instead of a token.
		if (!authTokenType.equals(LibApp.getContext().getResources().getString(R.string.authtoken_type))) {
			bundle = new Bundle();
			bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
			return bundle;
		}

		
		final AccountManager am = AccountManager.get(mContext);

		// A null password means no credentials are stored, so the server call is skipped and the
		// login screen is requested.
		String password = am.getPassword(account);

		if (password != null) {
			String username = account.name;



			AuthenticationResponse authentication = NetworkUtilities.Authenticate(mContext,ApplicationSharedPreferences.getServerIpAddress(mContext), username, password,"");
			// A non-empty token is returned at once with the account name and type; an empty one
			// falls through to the login intent below.
			if (authentication.Token.length() != 0) {
				final Bundle result = new Bundle();
				result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
				result.putString(AccountManager.KEY_ACCOUNT_TYPE, LibApp.getContext().getResources().getString(R.string.account_type));
				result.putString(AccountManager.KEY_AUTHTOKEN, authentication.Token);
				return result;
			}
		}

		
		// Passing the username makes AuthenticatorActivity treat this as an existing account, so
		// on success it only updates the password instead of adding an account.
		final Intent intent = new Intent(mContext, AuthenticatorActivity.class);

		intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
		intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(final String authTokenType) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.v(TAG, "getAuthTokenLabel()");
		return null;
	}

	@Override
	public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.v(TAG, "hasFeatures()");
		final Bundle result = new Bundle();
		// Reports false for every feature list, so callers treat the account as lacking the
		// requested features.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle loginOptions) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.v(TAG, "updateCredentials()");
		return null;
	}
}
