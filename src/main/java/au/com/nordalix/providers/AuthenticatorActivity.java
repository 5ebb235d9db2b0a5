/*
 * Shows the login screen used both to add an account and to re-enter the password of an existing
 * one. handleLogin reads the fields, shows a progress dialog and starts UserLoginTask, which calls
 * the server off the main thread. Its result returns to onAuthenticationResult, which either saves
 * the account and enables syncing or confirms credentials, then reports back through the
 * account-authenticator result. mUsername, mPassword and mPersonId are shared between the main
 * thread and the task. Cancelling the dialog cancels the task, whose onCancelled path clears the
 * task and hides the dialog.
 */
package au.com.nordalix.providers;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.sync.AuthenticationResponse;
import au.com.nordalix.library.sync.NetworkUtilities;
import au.com.nordalix.sync.DeviceUuidFactory;
import au.com.nordalix.todayvip.R;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_CONFIRM_CREDENTIALS = "confirmCredentials";

	private static final String TAG = "AuthenticatorActivity";
	private AccountManager mAccountManager;
	private UserLoginTask mAuthTask = null;
	private TextView mMessage;
	private String mPassword;
	private EditText mPasswordEdit;
	private ProgressDialog mProgressDialog = null;
	private Boolean mConfirmCredentials = false;
	private String mUsername;
	private EditText mUsernameEdit;

	protected boolean mRequestNewAccount = false;
	private long mPersonId;

	@Override
	public void onCreate(Bundle icicle) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i(TAG, "onCreate(" + icicle + ")");
		super.onCreate(icicle);
		mAccountManager = AccountManager.get(this);
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i(TAG, "loading data from Intent");
		final Intent intent = getIntent();
		mUsername = intent.getStringExtra(PARAM_USERNAME);
		// The username extra decides the mode: getAuthToken sets it for an existing account, while
		// addAccount leaves it out, which means a new account.
		mRequestNewAccount = mUsername == null;
		// When true, a successful login goes through finishConfirmCredentials instead of
		// finishLogin.
		mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRM_CREDENTIALS, false);
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i(TAG, "    request new: " + mRequestNewAccount);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(au.com.nordalix.library.R.layout.login_activity);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_alert);
		mMessage = (TextView) findViewById(au.com.nordalix.library.R.id.message);
		mUsernameEdit = (EditText) findViewById(au.com.nordalix.library.R.id.username_edit);
		mPasswordEdit = (EditText) findViewById(au.com.nordalix.library.R.id.password_edit);
		// For an existing account the name is shown prefilled, but handleLogin never reads it back
		// from the field.
		if (mUsername != null && mUsername.length() != 0)
		{
			mUsernameEdit.setText(mUsername );

		}
		// getMessage may return null, which leaves the message view with no text.
		mMessage.setText(getMessage());
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getText(au.com.nordalix.library.R.string.ui_activity_authenticating));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// Cancelling triggers the task's onCancelled, which reaches onAuthenticationCancel to
		// clear mAuthTask and hide this dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					Log.i(TAG, "user cancelling authentication");
				if (mAuthTask != null)
					mAuthTask.cancel(true);
			}
		});
		
		// Kept so hideProgress knows it shows. hideProgress removes it and clears this, so the next
		// showDialog builds a new one here.
		mProgressDialog = dialog;
		return dialog;
	}

	/**
	 * Only a new account takes the name from the field. If either value is empty the message is
	 * refreshed and nothing is sent; otherwise the dialog is shown and the task started.
	 */
	public void handleLogin(View view) {
		if (mRequestNewAccount)
			mUsername = mUsernameEdit.getText().toString();
		mPassword = mPasswordEdit.getText().toString();
		if ((mUsername.length() == 0) || (mPassword.length() == 0)) 
		{
			mMessage.setText(getMessage());
			
		} 
		else 
		{
			showProgress();
			mAuthTask = new UserLoginTask();
			mAuthTask.execute();
		}
	}

	/**
	 * Stores the entered password on the account and returns only a Boolean result to the caller.
	 */
	private void finishConfirmCredentials(boolean result) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i(TAG, "finishConfirmCredentials()");
		final Account account = new Account(mUsername, LibApp.getContext().getResources().getString(R.string.account_type));
		
		mAccountManager.setPassword(account, mPassword);
		final Intent intent = new Intent();
		
		intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void finishLogin(String authToken) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i(TAG, "finishLogin()");
		final Account account = new Account(mUsername,LibApp.getContext().getResources().getString(R.string.account_type));
		// A new account is added with a PERSONID from the login response and REMEMBERME set to
		// FALSE, its token is cached, and sync for the provider authority is enabled, scheduled
		// and requested at once; an existing account only gets the new password.
		if (mRequestNewAccount) {
			Bundle userdata = new Bundle();
			userdata.putString("PERSONID", String.valueOf(mPersonId));
			userdata.putString("REMEMBERME", "FALSE");
			mAccountManager.addAccountExplicitly(account, mPassword, userdata);
			mAccountManager.setAuthToken(account,LibApp.getContext().getResources().getString(R.string.authtoken_type), authToken);


			ContentResolver.setIsSyncable(account, DatabaseProviderAdapter_todayvip.AUTHORITY, 1);
			ContentResolver.setSyncAutomatically(account, DatabaseProviderAdapter_todayvip.AUTHORITY, true);
			// The period is in seconds, so 60 asks for a sync about every minute.
			ContentResolver.addPeriodicSync(
					account,
					DatabaseProviderAdapter_todayvip.AUTHORITY,
					new Bundle(),
					60);


			ContentResolver.requestSync(account, DatabaseProviderAdapter_todayvip.AUTHORITY, new Bundle());

		} else {
			mAccountManager.setPassword(account, mPassword);




		}
		final Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,LibApp.getContext().getResources().getString(R.string.account_type));
		// The stored name and type are what the base activity passes to the waiting AccountManager
		// response when finish runs.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();


	}

	public void onAuthenticationResult(String authToken) {
		// A null or empty token counts as failure, including the null the task returns after an
		// exception.
		boolean success = ((authToken != null) && (authToken.length() > 0));
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i(TAG, "onAuthenticationResult(" + success + ")");
		// Cleared before the dialog is hidden so a later cancel finds no task to cancel.
		mAuthTask = null;
		hideProgress();
		if (success) {
			if (!mConfirmCredentials) {
				finishLogin(authToken);
			} else {
				finishConfirmCredentials(success);
			}
		} else {
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				Log.e(TAG,"onAuthenticationResult: failed to authenticate");
			// Only new-account mode shows the failure text; otherwise the screen stays open
			// unchanged.
			if (mRequestNewAccount) {
				mMessage.setText(getText(au.com.nordalix.library.R.string.login_activity_loginfail_text_both));
			}
		}
	}

	public void onAuthenticationCancel() {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i(TAG, "onAuthenticationCancel()");
		mAuthTask = null;
		hideProgress();
	}

	/**
	 * Asks for a username when none is set, then for a password when none is set, otherwise
	 * returns null.
	 */
	private CharSequence getMessage() {
		getString(R.string.synclabel);
		if (mUsername == null || mUsername.length() == 0) {
			return getText(au.com.nordalix.library.R.string.login_activity_newaccount_text);
		} else if (mPassword == null || mPassword.length() == 0) {
			return getText(au.com.nordalix.library.R.string.login_activity_loginfail_text_pwmissing);
		}
		return null;
	}

	/**
	 * showDialog(0) builds the dialog through onCreateDialog the first time, and again after
	 * hideProgress has removed it.
	 */
	private void showProgress() {
		showDialog(0);
	}

	private void hideProgress() {
		if (mProgressDialog != null) {
			removeDialog(0);
			mProgressDialog = null;
		}
	}

	/**
	 * Runs the server login off the main thread and returns the token, or null on any exception.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, String> {
		public String ErrMsg = "";
		private AuthenticationResponse AR;
		@Override
		protected String doInBackground(Void... params) {
			try {
                DeviceUuidFactory Device = new DeviceUuidFactory(getBaseContext());

                Device.getDeviceUuid().toString();

				AR = NetworkUtilities.Authenticate(getBaseContext(),ApplicationSharedPreferences.getServerIpAddress(LibApp.getContext()), mUsername, mPassword,"");
				ErrMsg = AR.ErrMsg;
				// Saved for finishLogin, which reads it later on the main thread after
				// onPostExecute.
				mPersonId = AR.personid;

				return AR.Token;

			} catch (Exception ex) {
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					Log.e(TAG,"UserLoginTask.doInBackground: failed to authenticate");
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					Log.i(TAG, ex.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(final String authToken) {
			// Runs on the main thread, so onAuthenticationResult may update views.
			onAuthenticationResult(authToken);
		}

		@Override
		protected void onCancelled() {
			onAuthenticationCancel();
		}
	}
}
