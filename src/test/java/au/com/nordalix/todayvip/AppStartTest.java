/*
 * Checks app start-up through MainActivity in three cases. With the stub server up, start-up
 * reaches the home screen with its texts, FAQ link and branded logo. It still reaches the home
 * screen when external storage cannot hold the app's folders. With the server down it shows an
 * error and finishes. AppHost.startApp waits for MainActivity to finish, builds the activity it
 * started, and steps the looper three seconds past the splash screen.
 */
package au.com.nordalix.todayvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import au.com.nordalix.todayvip.app.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@After
	public void finish() {
		AppHost.finish();
	}

	@Test
	public void startLoadsContentAndOpensHomeScreen() throws Exception {
		AppHost.startServer();
		ApplicationActivity home = AppHost.startApp();
		assertEquals("Login", ((Button) home.findViewById(R.id.LogonButton)).getText().toString());
		assertEquals("Not a member?", ((TextView) home.findViewById(R.id.NotAMember)).getText().toString());
		assertEquals("Register here", ((TextView) home.findViewById(R.id.RegistrationLinkText)).getText().toString());
		assertEquals("Privacy", ((Button) home.findViewById(R.id.Privacy)).getText().toString());
		// The FAQ button keeps its link as the view tag. The host and port match those AppHost
		// uses for the stub server.
		assertEquals("http://localhost:8080/pages/faq.html", home.findViewById(R.id.FAQ).getTag());
		assertNotNull(((au.com.nordalix.library.branding.BrandedImageView) home.findViewById(R.id.logo)).getDrawable());
	}

	@Test
	public void storageRefusingTheBrandingFolderStillOpensTheHomeScreen() throws Exception {
		// Mounted storage where the app can't make its folders; a file in the way stands for it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		// Replacing the storage directory with an ordinary file makes every folder the app tries
		// to create under it fail.
		storage.delete();
		storage.createNewFile();
		AppHost.startServer();
		ApplicationActivity home = AppHost.startApp();
		assertEquals("Login", ((Button) home.findViewById(R.id.LogonButton)).getText().toString());
	}

	@Test
	public void serverDownShowsUnableToConfigureAndQuits() throws Exception {
		// Makes sure no server is running, so the configuration load at start-up fails.
		AppHost.stopServer();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The error dialog appears only after the failed load, so the test steps the looper until
		// any dialog shows.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Unable to Configure application:"));
		// Pressing the positive button and then running the looper should leave MainActivity
		// finishing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
