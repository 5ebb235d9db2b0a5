package au.com.nordalix.todayvip;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import au.com.nordalix.library.branding.BrandedAudioPodView;
import au.com.nordalix.library.views.ChannelsManagerActivity;
import au.com.nordalix.library.views.SurveyManagerActivity;
import au.com.nordalix.providers.AccountAuthenticatorService;
import au.com.nordalix.providers.DatabaseSyncAdapterService_todayvip;
import au.com.nordalix.todayvip.app.MainActivity;

import au.com.nordalix.stubserver.SurveyServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The host's part for the tests and the run command: the survey-server stand-in, and stepping
 * the main looper while background work finishes.
 */
public class AppHost {
	private static SurveyServer server;

	public static SurveyServer startServer() throws Exception {
		return startServer(new File("stubs/server/data"));
	}

	public static SurveyServer startServer(File data) throws Exception {
		if (server == null)
			server = SurveyServer.start(8080, data, new File("target"));
		return server;
	}

	/**
	 * Ends a test: stops the stand-in and closes the dialogs still showing. The app's finalizers
	 * close those that are left, which would run in a later test.
	 */
	public static void finish() {
		stopServer();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fresh copy of the stand-in's data, for a test that changes it. */
	public static File copyOfStubData() throws Exception {
		File data = Files.createTempDirectory("stubdata").toFile();
		copy(new File("stubs/server/data"), data);
		return data;
	}

	private static void copy(File from, File to) throws Exception {
		for (File f : from.listFiles()) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				target.mkdirs();
				copy(f, target);
			} else
				Files.copy(f.toPath(), target.toPath());
		}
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
		return startHome().get();
	}

	private static ActivityController<ApplicationActivity> startHome() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		Intent next = shadowOf(main).getNextStartedActivity();
		ActivityController<ApplicationActivity> home = Robolectric.buildActivity(ApplicationActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return home;
	}

	/** Signs in from the home screen's login dialog; returns the intent that opens the channels. */
	public static Intent signIn(String email, String password) throws Exception {
		ActivityController<ApplicationActivity> controller = startHome();
		enterLogin(controller.get(), email, password, false);
		Intent channels = awaitStarted(controller.get());
		controller.pause().stop();
		return channels;
	}

	/** Fills in and sends the home screen's login dialog; returns the dialog. */
	public static Dialog enterLogin(ApplicationActivity home, String email, String password, boolean rememberMe) {
		home.LogonHandler(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tvemailaddress)).setText(email);
		((EditText) dialog.findViewById(R.id.tvpassword)).setText(password);
		((CheckBox) dialog.findViewById(R.id.RememberMe)).setChecked(rememberMe);
		dialog.findViewById(R.id.btn_Login).performClick();
		return dialog;
	}

	/** Waits for the activity to start another; returns that one's intent. */
	public static Intent awaitStarted(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	public static Account account(String email) {
		return new Account(email, RuntimeEnvironment.getApplication().getString(R.string.account_type));
	}

	/**
	 * The system's part of a sync, which Robolectric doesn't run: takes the last request recorded
	 * for the account and runs it through the app's sync adapter service, as the sync manager
	 * does. An account with no auth token gets one from the app's authenticator first, as
	 * AccountManager does for blockingGetAuthToken. Returns the result the adapter hands back.
	 */
	public static SyncResult runRequestedSync(Account account) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String authority = app.getString(R.string.authority);
		String tokenType = app.getString(R.string.authtoken_type);
		AccountManager am = AccountManager.get(app);
		if (am.peekAuthToken(account, tokenType) == null) {
			shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
			final Bundle[] reply = new Bundle[1];
			IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(AccountAuthenticatorService.class)
					.onBind(new Intent("android.accounts.AccountAuthenticator")))
					.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
						public void onResult(Bundle value) {
							reply[0] = value;
						}

						public void onRequestContinued() {
						}

						public void onError(int errorCode, String errorMessage) {
						}
					}, account, tokenType, new Bundle());
			am.setAuthToken(account, tokenType, reply[0].getString(AccountManager.KEY_AUTHTOKEN));
		}
		final CountDownLatch finished = new CountDownLatch(1);
		final SyncResult[] outcome = new SyncResult[1];
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		ISyncAdapter.Stub.asInterface(Robolectric.setupService(DatabaseSyncAdapterService_todayvip.class)
				.onBind(new Intent("android.content.SyncAdapter")))
				.startSync(new ISyncContext.Stub() {
					public void sendHeartbeat() {
					}

					public void onFinished(SyncResult result) {
						outcome[0] = result;
						finished.countDown();
					}
				}, authority, account, ShadowContentResolver.getStatus(account, authority).syncExtras);
		ShadowBinder.reset();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return finished.getCount() == 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return outcome[0];
	}

	/**
	 * Signs in, syncs, and taps the first channel, which has a survey; returns the survey screen
	 * the channels screen opens once the survey's audio is in the music cache. MediaPlayer plays
	 * nothing under Robolectric: the device's part, media info (5 s) for any file, is given here.
	 */
	public static ActivityController<SurveyManagerActivity> openSurvey() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(5000, 0);
			}
		});
		ActivityController<ChannelsManagerActivity> controller = Robolectric.buildActivity(ChannelsManagerActivity.class,
				signIn("listener@example.com", "secret1")).setup();
		final ChannelsManagerActivity channels = controller.get();
		runRequestedSync(account("listener@example.com"));
		ListView list = channels.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return channels.isFinishing();
			}
		});
		controller.pause().stop();
		return Robolectric.buildActivity(SurveyManagerActivity.class, shadowOf(channels).getNextStartedActivity()).setup();
	}

	/**
	 * Plays the audio pod's playlist as a listener does: for each track, sets the slider at 20 or
	 * not as it starts and leaves it there, picks the burn button once the buttons show (after
	 * three and a half seconds), and lets the track end. Each frame the device draws, every half
	 * second, reports the position.
	 */
	public static void playSongs(Fragment songs, int burnButton, boolean... moveSlider) {
		BrandedAudioPodView pod = (BrandedAudioPodView) songs.getView().findViewById(R.id.brandedAudioPodView1);
		Canvas screen = new Canvas(Bitmap.createBitmap(pod.getWidth(), pod.getHeight(), Bitmap.Config.ARGB_8888));
		// A device collects and finalizes the screens' dropped objects at any time; here it runs
		// before the playlist, so that a finalizer acting on the playing track shows.
		System.gc();
		System.runFinalization();
		for (boolean move : moveSlider) {
			if (move)
				pod.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pod.getWidth() / 2, pod.getHeight() * 3 / 4, 0));
			for (int step = 1; step <= 11; step++) {
				if (step == 8)
					songs.getView().findViewById(burnButton).performClick();
				pod.draw(screen);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
		}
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
