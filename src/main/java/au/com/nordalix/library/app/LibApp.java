package au.com.nordalix.library.app;

import android.app.Application;
import android.content.Context;

/**
 * Base Application that hands out the application context to the whole library.
 */
public class LibApp extends Application {

	private static Context mcontext = null;

	/**
	 * Set here rather than in onCreate, because content providers and static initialisers read
	 * the context before Application.onCreate runs.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		mcontext = this;
	}

	public static Context getContext() {
		return mcontext;
	}
}
