/*
 * Runs at startup and hands over to ApplicationActivity once configuration has succeeded. Each
 * onResume compares the installed version code with the one saved in private preferences; on a
 * mismatch it clears the content manager and the cache and files directories, then saves the new
 * code. It then builds a fresh ApplicationContentManager with this activity as its
 * IApplicationContent and calls Load. Results arrive in onApplicationManagerCallback: a failure
 * shows a blocking error dialog, and success moves on. StateHolder keeps the dialog flag across
 * configuration changes.
 */
package au.com.nordalix.todayvip.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.utilities.FileCache;
import au.com.nordalix.library.utilities.Utils;
import au.com.nordalix.todayvip.ApplicationActivity;
import au.com.nordalix.todayvip.R;

public class MainActivity extends Activity implements IApplicationContent {

	
	/**
	 * Reused from getLastNonConfigurationInstance when the activity is re-created; otherwise a new
	 * one is made in onCreate.
	 */
	private StateHolder mStateHolder;
	private Dialog mSplashDialog;
	/**
	 * Counts successful callbacks and is never reset, so the count carries over between resumes of
	 * the same instance.
	 */
	private int callbackCounter = 0;
    private ApplicationContentManager ACM = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 
 	   Object retained = this.getLastNonConfigurationInstance();
 		if (retained != null && retained instanceof StateHolder) {
 			mStateHolder = (StateHolder) retained;
 		} else {
 			mStateHolder = new StateHolder();
 		}
 	   
        setContentView(R.layout.activity_main);       
 		
	}
	
	
	private static class StateHolder {
		 
		boolean mIsShowingDialog;
	 

		public StateHolder() {
		
		}
	}
	
	 @Override
	 public Object onRetainNonConfigurationInstance() {
		return mStateHolder;

	 }
	 	
 
	
	/**
	 * Shows a dialog that cannot be cancelled, titled with the db_name string; pressing OK also
	 * finishes the activity.
	 */
	public void RaiseError(String errorMessage)
	{
		AlertDialog.Builder alertDialogBuilder;
		
		 // set title
		alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setTitle(LibApp.getContext().getResources().getString(R.string.db_name));

			// set dialog message
		alertDialogBuilder.setMessage(errorMessage);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// close the dialog box and the activity
						dialog.dismiss();
						finish();
					}
				});

		// create alert dialog
 
		Dialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	

	 
 
 	   
	@Override
	public void onApplicationManagerCallback(ApplicationContentResponse result) {
	 
		
		if (result.Result == false)
		{
	
			// Clears the manager before the dialog appears; Quit then also stops it.
			ACM.clear();
			String networkStatus;
			// The prefix tells the user whether the failure came with or without network access.
			if (Utils.isNetworkAvailable(this))
				networkStatus = "(Network Available) ";
			else networkStatus = "(Network Unavailable!) ";
			AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
			mAlert.setCancelable(false);
			mAlert.setTitle("Application Error");
			mAlert.setMessage("Unable to Configure application:" + networkStatus + result.ErrMsg);

			mAlert.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ACM.stop();
					finish();
				}
			});
			mAlert.show();
		}
		else
		{
			// The first success only raises the count to 1. The second raises it to 2, which
			// passes the check, so the activity opens ApplicationActivity and finishes.
			this.callbackCounter++;
			if (callbackCounter > 1)
			{
				//Initialisation completed
				Intent aintent = new Intent(this, ApplicationActivity.class);
				this.startActivity(aintent);
				finish();
			}
		}
		

	}

	
	
	@Override
	protected void onPause() {
		// Dismisses the splash dialog so it is not left showing on a paused activity.
		if ((mSplashDialog != null) && mSplashDialog.isShowing()) {
			mSplashDialog.dismiss();
		}
		super.onPause();
	}
	
	
	
	@Override
	public void onResume() {
		
		
		super.onResume();
		
	 	ACM = new ApplicationContentManager(this);
	    // Initiate the check, so that it can configure
		if (this.Checkforupgrade() == true)
		{
			try
			{
				ACM.clear();
				ACM =null;
				// Stays 0 if the package lookup fails.
				int newvercode=0;
				//get our new version
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					newvercode = pInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) { e.printStackTrace();}
				
				SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
				// commit writes at once, so the next Checkforupgrade sees equal codes and skips
				// this clearing.
				prefs.edit().putInt("CurrentVersion", newvercode).commit();
	
			}catch (Exception e){};
			try
			{
				// Both the cache and files directories are emptied, so content is fetched again
				// after an upgrade.
				FileCache filecache = new FileCache(LibApp.getContext(), LibApp.getContext().getCacheDir().getAbsolutePath());
				filecache.clear();
				FileCache filesDirCache = new FileCache(LibApp.getContext(), LibApp.getContext().getFilesDir().getAbsolutePath());
				filesDirCache.clear();
			
			
			}catch (Exception e)
			{e.printStackTrace();}
		}
		
		ACM = new ApplicationContentManager(this);
		// Load begins configuration, and its results come back through
		// onApplicationManagerCallback.
		ACM.Load();
			
		
		if (mStateHolder.mIsShowingDialog == true)
		{
			mSplashDialog.show();
		}
	}


	 
	/**
	 * Returns true when the installed code differs from the stored one. Because the stored default
	 * is 0, a first run with code 5 gives true; if the package lookup fails, both values are 0 and
	 * it gives false.
	 */
	private boolean Checkforupgrade() {
		
		 
		
		int newvercode=0;
		//get our new version
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			newvercode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) { e.printStackTrace();}
		boolean result = false;
		 
 		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
 		int storedVersion = prefs.getInt("CurrentVersion", 0);
 		if (newvercode != storedVersion)
 			result = true;
		
 		
		
		return result;
		
	}
	
	 
}
