/*
 * Gives the system the binder of one sync adapter shared by every instance of this service:
 * onCreate creates it once under a static lock, and onBind returns its binder.
 */
package au.com.nordalix.providers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.todayvip.R;

public class DatabaseSyncAdapterService_todayvip extends Service {
	private static final Object sSyncAdapterLock = new Object();
	private static DatabaseSyncAdapter_todayvip sSyncAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					Log.i("Sync Adapter", " Sync Adapter created");
				// Built with the application context so the shared adapter does not keep this
				// service instance.
				sSyncAdapter = new DatabaseSyncAdapter_todayvip(LibApp.getContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i("Sync Adapter", "Ibinder for Sync Adapter");
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
