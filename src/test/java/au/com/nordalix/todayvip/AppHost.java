package au.com.nordalix.todayvip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import au.com.nordalix.todayvip.app.MainActivity;

import au.com.nordalix.stubserver.SurveyServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests and the run command: the survey-server stand-in, and stepping
 * the main looper while background work finishes.
 */
public class AppHost {
	private static SurveyServer server;

	public static SurveyServer startServer() throws Exception {
		if (server == null)
			server = SurveyServer.start(8080, new File("stubs/server/data"), new File("target"));
		return server;
	}

	public static void stopServer() {
		if (server != null)
			server.stop();
		server = null;
	}

	/**
	 * Starts the launcher activity as the system would, and the activity it opens once the
	 * content and branding are loaded; steps past the splash screen to the home screen.
	 */
	public static ApplicationActivity startApp() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		Intent next = shadowOf(main).getNextStartedActivity();
		ApplicationActivity home = Robolectric.buildActivity(ApplicationActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return home;
	}

	/** Steps the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
