package au.com.nordalix.library.musicplayer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every period on the main thread, from one period after start until stop.
 */
public class Timer {
	private Handler handler = new Handler(Looper.getMainLooper());
	private int mperiod;
	private Runnable mtask;
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, mperiod);
			mtask.run();
		}
	};

	public Timer(int period, Runnable task) {
		mperiod = period;
		mtask = task;
	}

	public void start() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, mperiod);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
