/*
 * Tests the app's handling of push messages. deliverAndStart builds a RECEIVE intent with type,
 * title, message and url extras, runs GCMIntentService on it, passes
 * CommonUtilities.notificationReceived to AppHost.waitFor, and then starts the app through
 * AppHost. Each test checks what the started ApplicationActivity does for one message type:
 * newsurvey and refreshcache show an alert dialog whose Yes button acts, and upgrade opens a store
 * page and finishes the activity.
 */
package au.com.nordalix.todayvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import au.com.nordalix.library.gcma.CommonUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@After
	public void finish() {
		AppHost.finish();
	}

	/** Delivers a push message to the app's receiving service, as the system would, then starts the app. */
	private static ApplicationActivity deliverAndStart(String type, String title, String text, String url) throws Exception {
		AppHost.startServer();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("type", type);
		message.putExtra("title", title);
		message.putExtra("message", text);
		message.putExtra("url", url);
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CommonUtilities.notificationReceived;
			}
		});
		return AppHost.startApp();
	}

	@Test
	public void newSurveyYesSetsSyncAtStart() throws Exception {
		// The flag is static and can keep its value from an earlier test, so it is cleared first;
		// otherwise the final assertTrue could pass without the Yes button doing anything.
		ApplicationActivity.SyncAtStart = false;
		deliverAndStart("newsurvey", "New survey", "A new survey is ready. Sync now?", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New survey", shadowOf(dialog).getTitle().toString());
		assertEquals("A new survey is ready. Sync now?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets any work posted by the click finish before SyncAtStart is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ApplicationActivity.SyncAtStart);
	}

	@Test
	public void refreshCacheYesDownloadsContentAgain() throws Exception {
		ApplicationActivity home = deliverAndStart("refreshcache", "Update", "New content is ready. Reload?", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New content is ready. Reload?", shadowOf(dialog).getMessage().toString());
		final File content = home.getFileStreamPath("ApplicationContent");
		// Setting the content file's time back to 0 means that any later modification time above 0
		// shows that the click caused the content to be written again.
		content.setLastModified(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content.lastModified() > 0;
			}
		});
	}

	@Test
	public void upgradeOpensStorePageAndFinishes() throws Exception {
		ApplicationActivity home = deliverAndStart("upgrade", "Upgrade", "", "au.com.nordalix.todayvip");
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The package id in this store link comes from the url extra of the upgrade message.
		assertEquals("market://details?id=au.com.nordalix.todayvip", store.getDataString());
		assertTrue(home.isFinishing());
	}
}
