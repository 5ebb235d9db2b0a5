package au.com.nordalix.providers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.sync.NetworkUtilities;
import au.com.nordalix.library.utilities.AccountUtils;
import au.com.nordalix.sync.SynchActivity;
import au.com.nordalix.todayvip.R;

import java.io.IOException;
import java.text.ParseException;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class DatabaseSyncAdapter_todayvip extends AbstractThreadedSyncAdapter {
	private final AccountManager mAccountManager;
	private final Context mContext;
	private static final String TAG = "DatabaseSyncAdapter";
	public static final String KEY_SERVERIP_PREFERENCE = "serverip";
	public static final String KEY_AUDITOR_PREFERENCE = "auditor";
	public static final String KEY_PRIORDATAINTERVAL_PREFERENCE = "listPref";



	private ContentResolver mContentResolver;
	private String mPassword;
	private SharedPreferences preferences;

	private long mpersonId;
	private String mUsername;

	public final int SYNC_FINISHED =112;


	/**
	 * Set up the sync adapter
	 */
	public DatabaseSyncAdapter_todayvip(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		if(LibApp.getContext().getResources().getBoolean( R.bool.Debug)){
			Log.i(TAG, "Created");
		}

		/*
		 * If your app uses a content resolver, get an instance of it
		 * from the incoming Context

		 */
		mContext=context;
		mAccountManager = AccountManager.get(mContext);

		setmContentResolver(context.getContentResolver());
	}

	/**
	 * Called by the Android system in response to a request to run the sync adapter. The work
	 * required to read data from the network, parse it, and store it in the content provider is
	 * done here. Extending AbstractThreadedSyncAdapter ensures that all methods within SyncAdapter
	 * run on a background thread. For this reason, blocking I/O and other long-running tasks can be
	 * run <em>in situ</em>, and you don't have to set up a separate thread for them.
	 *
	 * <p>
	 * This is where we actually perform any work required to perform a sync.
	 * {@link AbstractThreadedSyncAdapter} guarantees that this will be called on a non-UI thread,
	 * so it is safe to peform blocking I/O here.
	 * <p>
	 * The syncResult argument allows you to pass information back to the method that triggered
	 * the sync.
	 */


	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
							  ContentProviderClient provider, SyncResult syncResult) {
		if(LibApp.getContext().getResources().getBoolean( R.bool.Debug)){
			Log.i("Sync Adapter", "OnPerform Sync");
		}

		try {


			// use the account manager to request the credentials
			String authtoken  = null;
			try {

				setmPassword(mAccountManager.getPassword(account));
				mUsername = account.name;
				mpersonId = AccountUtils.getPersonIdforAccount(mAccountManager, account);

				try {
					authtoken=mAccountManager.peekAuthToken(account,
							LibApp.getContext().getResources().getString(R.string.authtoken_type));
					if (authtoken == null)
						authtoken = mAccountManager.blockingGetAuthToken(account, LibApp.getContext().getResources().
								getString(R.string.authtoken_type), true);
				} catch (OperationCanceledException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}

				if (authtoken == null) throw new AuthenticatorException("Cannot retrieve authentication Token for this account");
				if (authtoken != null) {
					boolean fullsync = false;
					org.apache.http.StatusLine syncstatus = null;
					//the authentication token was retrieved so proceed with sync

					SynchActivity sa = new SynchActivity(provider, mContext, fullsync, mpersonId);

					switch(NetworkUtilities.syncMode.tosyncMode(extras.getInt("syncMode"))) {
						case Upload:

							if(!sa.UploadAnswers(authtoken)){

								authtoken=NetworkUtilities.reauthenticate(mContext);
								if (!sa.UploadAnswers(authtoken)){
									throw new IOException("Answers not uploaded");
								}
							}
							break;
						case Download:
							if(!sa.UploadAnswers(authtoken)){
								authtoken=NetworkUtilities.reauthenticate(mContext);
								if(!sa.UploadAnswers(authtoken)){
									syncResult.stats.numIoExceptions++;
								}
							}
							syncstatus = sa.DownLoadChannels(mContext, authtoken);
							break;
					}
					if(syncstatus!=null)
					{
						if (syncstatus.getStatusCode() != HttpStatus.SC_OK)
							throw new AuthenticatorException(syncstatus.toString());
					}

				}
				Intent i = new Intent(LibConstants.SYNCCOMPLETE_RECEIVER);
				i.putExtra("username",mUsername );
				mContext.sendBroadcast(i);
			} catch (Exception e) {
				if(LibApp.getContext().getResources().getBoolean( R.bool.Debug)){
					Log.e(TAG, "SyncException", e);
				}
				handleException(authtoken, e, syncResult);
				Intent i = new Intent(LibConstants.SYNCERROR_RECEIVER);
				i.putExtra("error","Sync Error:" + e);
				mContext.sendBroadcast(i);
				return;

		}
	}
		finally {
			setPreferences(null);

		}
	}

//Handle the exception report to Sync result


	private void handleException(String authtoken, Exception e, SyncResult syncResult) {

		if (e instanceof AuthenticatorException) {
			syncResult.stats.numAuthExceptions++;
			if(LibApp.getContext().getResources().getBoolean( R.bool.Debug)){
				Log.e(TAG, "AuthenticatorException", e);
			}

		} else if (e instanceof OperationCanceledException) {
			// We are unable to retrieve the Authentication Token from the Account Manager
			if(LibApp.getContext().getResources().getBoolean( R.bool.Debug)){
			Log.e(TAG, "OperationCanceledExcepion", e);
			}

		} else if (e instanceof IOException) {
			// Cannot communicate with the server at the moment
			if(LibApp.getContext().getResources().getBoolean( R.bool.Debug)){
				Log.e(TAG, "IOException", e);
			}
			syncResult.stats.numIoExceptions++;

		} else if (e instanceof ParseException) {
			syncResult.stats.numParseExceptions++;
			if(LibApp.getContext().getResources().getBoolean( R.bool.Debug)){
				Log.e(TAG, "ParseException", e);
			}

		}
	}


	public ContentResolver getmContentResolver() {
		return mContentResolver;
	}



	public void setmContentResolver(ContentResolver mContentResolver) {
		this.mContentResolver = mContentResolver;
	}



	public String getmPassword() {
		return mPassword;
	}



	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}


	public SharedPreferences getPreferences() {
		return preferences;
	}


	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

}
