/*
 * Checks that the home screen's backup copies the signed-in user's database into the app's own
 * external files folder and not into shared external storage. The earlier sign-in creates the
 * database for person id 12345, so the copy is named todayvip_12345.db.
 */
package au.com.nordalix.todayvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@After
	public void finish() {
		AppHost.finish();
	}

	@Test
	public void backupCopiesTheUsersDatabaseIntoTheAppsOwnExternalFolder() throws Exception {
		AppHost.startServer();
		AppHost.signIn("listener@example.com", "secret1");
		ApplicationActivity home = AppHost.startApp();
		home.BackupClick(null);
		// The expected toast text begins with a space and must match exactly.
		assertEquals(" Database Backedup Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(home.getExternalFilesDir("Data"), "todayvip_12345.db").length() > 0);
		// Not in shared storage, where any app may read it.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "au.com.nordalix.todayvip/Data").exists());
	}
}
