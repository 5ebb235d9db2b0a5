/*
 * Checks under Robolectric that the application object is a TodayVIP, that LibApp.getContext()
 * returns that same application, and that MainActivity can be created and reports the
 * au.com.nordalix.todayvip package.
 */
package au.com.nordalix.todayvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.todayvip.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	@Test
	public void mainActivityStartsInsideTodayVIP() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TodayVIP);
		assertEquals(RuntimeEnvironment.getApplication(), LibApp.getContext());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals("au.com.nordalix.todayvip", activity.getPackageName());
	}
}
