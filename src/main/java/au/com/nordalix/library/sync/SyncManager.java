/*
 * Ties sync broadcasts to on-screen widgets and to an ISync callback. The constructor registers
 * three receivers on the given context. A start broadcast shows the progress layer and wait cursor
 * and hides the sync button. Progress broadcasts move the bar. The completion broadcast reverses
 * the start and notifies the callback. finalize unregisters all three, and RequestSynch fills in a
 * missing username before handing off to NetworkUtilities.RequestSync.
 */
package au.com.nordalix.library.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.branding.BrandedImageView;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.persistence.PersistentUser;

public class SyncManager {
	private Context mcontext=null;
	private BroadcastReceiver SyncComplete=null;
	private BroadcastReceiver SyncStart=null;
	private BroadcastReceiver SyncProgress=null;
	private ProgressBar mprogress =null;
	private LinearLayout mProgresslayer =null;
	private ProgressBar mwaitcursor;
	private BrandedImageView msyncbutton;
	private ISync mcallback;
	/**
	 * Set from the username extra of the latest completion broadcast; it stays empty until one
	 * arrives, and becomes null if that extra is absent.
	 */
	public String UserName="";
	
	/**
	 * Only progress may be null; the layer, wait cursor, sync button and callback are dereferenced
	 * in the receivers without checks.
	 */
	public SyncManager(Context context,ISync callback,LinearLayout Progresslayer,ProgressBar progress,ProgressBar waitcursor,BrandedImageView syncbutton) {
        super();
        mcontext=context;
        mcallback=callback;
        mprogress=progress;
        mwaitcursor=waitcursor;
        msyncbutton=syncbutton;
        mProgresslayer=Progresslayer;
        if (progress!=null) {
        	progress.setVisibility(View.GONE);
        }
        
        IntentFilter SYNCCOMPLETEFilter = new IntentFilter(LibConstants.SYNCCOMPLETE_RECEIVER);
        IntentFilter SYNCSTARTFilter = new IntentFilter(LibConstants.SYNCSTART_RECEIVER);
        IntentFilter SYNCPROGRESSFilter = new IntentFilter(LibConstants.SYNCPROGRESS_RECEIVER);        
    	//Define the receiver for sync completion
       	SyncComplete= new BroadcastReceiver() {
        	@Override
    		public void onReceive(Context context, Intent intent) {
        		UserName=intent.getStringExtra("username");
        		if (mprogress!=null) {
        			// The bar is reset to 0 so the next sync starts from empty.
        			mprogress.setProgress(0);
        			mprogress.setVisibility(View.GONE);
        		}
        		mProgresslayer.setVisibility(View.GONE);
        		mwaitcursor.setVisibility(View.GONE);
        		msyncbutton.setVisibility(View.VISIBLE);
        		mcallback.onSyncComplete();
        	}
    	};
    	
    	//Define the receiver for sync start
       	SyncStart= new BroadcastReceiver() {
        	@Override
    		public void onReceive(Context context, Intent intent) {
        		if (mprogress!=null)
        			mprogress.setMax(100);
        		mProgresslayer.setVisibility(View.VISIBLE);
        		if (mprogress!=null)
        			mprogress.setVisibility(View.VISIBLE);
        		mwaitcursor.setVisibility(View.VISIBLE);
        		msyncbutton.setVisibility(View.GONE);
        	}
    	};
    	
    	//Define the receiver for sync progress
    	SyncProgress= new BroadcastReceiver() {
        	@Override
    		public void onReceive(Context context, Intent intent) {
        		//Update the progress bar with the value sent in the broadcast.
        		String Progress=intent.getStringExtra("PROGRESS");
        		// PROGRESS arrives as a string and is parsed, e.g. "40" fills 40 of the max 100
        		// set on start; a missing or non-numeric value throws.
        		if (mprogress!=null)
        			mprogress.setProgress(Integer.parseInt(Progress));
        		// Each progress broadcast is reported to the callback as one finished channel.
        		mcallback.onChannelComplete();
        	}
    	};    	

    	//register for the received broadcasts
    	context.registerReceiver(SyncComplete, SYNCCOMPLETEFilter);
    	// The same context is the one finalize unregisters from.
    	context.registerReceiver(SyncStart, SYNCSTARTFilter);
    	context.registerReceiver(SyncProgress, SYNCPROGRESSFilter);
	}
	
	@Override
	public void finalize(){
		try {
			super.finalize();
		} catch (Throwable e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) e.printStackTrace();
		}
		// Each unregister has its own try, so a receiver that is already unregistered, which
		// throws, does not stop the others from being removed.
		try {
			mcontext.unregisterReceiver(SyncComplete);
		} catch (Exception e) {

		}
		try {
			mcontext.unregisterReceiver(SyncStart);
		} catch (Exception e) {

		}
		try {
			mcontext.unregisterReceiver(SyncProgress);
		} catch (Exception e) {

		}
	}
	

	
	
    /**
     * Request a sync with the correct account. If no username is supplied, the username stored in PersistentUser is used.
     */
	public void RequestSynch(String Username,NetworkUtilities.syncMode _syncMode) {
    	//Get username from PersistentUser
    	if (Username.length()==0){
			// An empty username falls back to the one saved in PersistentUser; if nothing loads,
			// the empty name is passed on unchanged.
			PersistentUser pu=new PersistentUser(mcontext);
			Boolean loaded=pu.Load();
			if (loaded){
				Username=pu._UserName;
			}
    	}
    	NetworkUtilities.RequestSync(mcontext,Username,_syncMode);
    }	
}
