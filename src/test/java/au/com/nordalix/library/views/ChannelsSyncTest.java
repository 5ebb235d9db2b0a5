/*
 * Robolectric tests of the channels screen against a local HTTP server that AppHost starts from
 * stub data, or from an edited copy of it. Each test starts the server first, then signs in and
 * runs the sync the sign-in asked for. The tests then check the list rows, the survey flag, the
 * provider URIs, the stored rows, the wake locks and the music cache. Syncs run on the test thread
 * through runRequestedSync, while image and clip downloads run on background executors, so some
 * checks poll or await termination. AppHost.finish runs after every test.
 */
package au.com.nordalix.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.Answers;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.controllers.AnswerDataManager;
import au.com.nordalix.library.models.AnswersManager;
import au.com.nordalix.library.models.ChannelsDataManager;
import au.com.nordalix.library.musicplayer.MusicFileCache;
import au.com.nordalix.providers.DatabaseProviderAdapter_todayvip;
import au.com.nordalix.todayvip.AppHost;
import au.com.nordalix.todayvip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChannelsSyncTest {

	@After
	public void finish() {
		AppHost.finish();
	}

	/**
	 * setup drives the activity to resumed. runRequestedSync then performs the requested sync on
	 * this thread, so the returned screen already shows the synced data. The server must be
	 * running before this is called.
	 */
	private static ChannelsManagerActivity signInAndSync() throws Exception {
		ChannelsManagerActivity channels = Robolectric.buildActivity(ChannelsManagerActivity.class,
				AppHost.signIn("listener@example.com", "secret1")).setup().get();
		AppHost.runRequestedSync(AppHost.account("listener@example.com"));
		return channels;
	}

	/**
	 * Asks the adapter for a new view with nothing to reuse, so the row reflects the current data
	 * even if the ListView has not been laid out again.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void syncFillsTheChannelsList() throws Exception {
		AppHost.startServer();
		ChannelsManagerActivity channels = signInAndSync();
		final ListView list = channels.getListView();
		// Two channels come back, and only the first has a survey.
		assertEquals(2, list.getAdapter().getCount());
		final View first = row(list, 0);
		assertEquals("Nordalix FM", ((TextView) first.findViewById(R.id.channelname)).getText().toString());
		assertEquals("Survey available", ((RadioButton) first.findViewById(R.id.surveyavailable)).getText().toString());
		assertEquals("No survey", ((RadioButton) row(list, 1).findViewById(R.id.surveyavailable)).getText().toString());
		// The logo is fetched in the background and posted back, so this polls until the loaded
		// image replaces the placeholder.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The placeholder, res/drawable/loader.png, is 32x32; the stand-in's channel1.png is 64x64.
				return ((BitmapDrawable) ((ImageView) first.findViewById(R.id.channellogo)).getDrawable()).getBitmap().getWidth() == 64;
			}
		});
		// The overlay shown during the sync is hidden once the sync finishes.
		assertEquals(View.GONE, channels.findViewById(R.id.synclayer).getVisibility());
	}

	@Test
	public void refreshUpdatesChannelsAndDropsUnlistedSurveys() throws Exception {
		// The edits below go to the copy that startServer(data) serves.
		File data = AppHost.copyOfStubData();
		// A second survey, on the second channel, whose questions come back as no JSON.
		File surveysFile = new File(data, "surveys.json");
		String surveys = new String(Files.readAllBytes(surveysFile.toPath()), "UTF-8").trim();
		// Takes the text from the first '{' to the last '}'. For a one-survey array this is that
		// survey's object, which is then given Id 1002 on channel 2.
		String second = surveys.substring(surveys.indexOf('{'), surveys.lastIndexOf('}') + 1)
				.replace("\"Id\": 1001", "\"Id\": 1002").replace("\"ChannelId\": 1,", "\"ChannelId\": 2,");
		// Keeps everything up to the last '}', which drops the closing ']', then appends the new
		// object and closes the array, so [{...1001...}] becomes [{...1001...},{...1002...}].
		Files.write(surveysFile.toPath(), (surveys.substring(0, surveys.lastIndexOf('}') + 1) + "," + second + "]").getBytes("UTF-8"));
		Files.write(new File(data, "questions/1002.json").toPath(), "Service unavailable".getBytes("UTF-8"));
		AppHost.startServer(data);
		ChannelsManagerActivity channels = signInAndSync();
		// Channel 2 still shows no survey, so a survey whose questions fail to parse is not
		// offered.
		assertEquals("No survey", ((RadioButton) row(channels.getListView(), 1).findViewById(R.id.surveyavailable)).getText().toString());

		File channelsFile = new File(data, "channels.json");
		Files.write(channelsFile.toPath(), new String(Files.readAllBytes(channelsFile.toPath()), "UTF-8")
				.replace("Coast Radio", "Coast Radio Two").getBytes("UTF-8"));
		// The button asks for a sync, which runRequestedSync then performs.
		channels.findViewById(R.id.syncbutton).performClick();
		AppHost.runRequestedSync(AppHost.account("listener@example.com"));
		ListView list = channels.getListView();
		// The edited name shows after the refresh, and channel 1 keeps its survey.
		assertEquals("Coast Radio Two", ((TextView) row(list, 1).findViewById(R.id.channelname)).getText().toString());
		assertEquals("Survey available", ((RadioButton) row(list, 0).findViewById(R.id.surveyavailable)).getText().toString());

		// An empty survey list removes the stored survey but keeps both channels.
		Files.write(new File(data, "surveys.json").toPath(), "[]".getBytes("UTF-8"));
		channels.findViewById(R.id.syncbutton).performClick();
		AppHost.runRequestedSync(AppHost.account("listener@example.com"));
		list = channels.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("No survey", ((RadioButton) row(list, 0).findViewById(R.id.surveyavailable)).getText().toString());
	}

	@Test
	public void serverDownShowsTheSyncError() throws Exception {
		AppHost.startServer();
		signInAndSync();
		// An answer is created and left waiting for upload before the server goes down, so the
		// failing sync has something to send.
		Answers.Answer answer = new Answers.Answer();
		answer.QuestionId = 2004;
		answer.Text = "The breakfast show";
		answer.createAnswer();
		AppHost.stopServer();
		SyncResult result = AppHost.runRequestedSync(AppHost.account("listener@example.com"));
		String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// Only the fixed prefix is checked, because the rest of the message depends on the
		// connection error.
		assertTrue(message, message.startsWith("There was a problem getting data from the server: Web service error: "));
		// The waiting answer is kept, and the failed upload goes into the sync result.
		assertEquals(1, new AnswersManager().GetAnswersToUpload().size());
		assertEquals(1, result.stats.numIoExceptions);
	}

	@Test
	public void providerTableUrisReachTheTablesAndRejectedCallsLeaveTheNextSyncWorking() throws Exception {
		AppHost.startServer();
		ChannelsManagerActivity channels = signInAndSync();
		ContentResolver resolver = channels.getContentResolver();
		// After one sync the provider sees the one survey, and Answers is empty because nothing
		// has been answered.
		Cursor surveys = resolver.query(DatabaseProviderAdapter_todayvip.CONTENT_URI_Surveys, null, null, null, null);
		assertEquals(1, surveys.getCount());
		surveys.close();
		assertEquals(0, resolver.query(DatabaseProviderAdapter_todayvip.CONTENT_URI_Answers, null, null, null, null).getCount());
		// The database has no Questions table, so these two fail.
		try {
			resolver.delete(DatabaseProviderAdapter_todayvip.CONTENT_URI_Questions, null, null);
			fail();
		} catch (SQLException e) {
		}
		ContentValues values = new ContentValues();
		values.put("Name", "Nordalix FM");
		try {
			resolver.update(DatabaseProviderAdapter_todayvip.CONTENT_URI_Questions, values, null, null);
			fail();
		} catch (SQLException e) {
		}
		// The failed calls leave no transaction open, so the sync thread gets the database.
		channels.findViewById(R.id.syncbutton).performClick();
		AppHost.runRequestedSync(AppHost.account("listener@example.com"));
		// A sync that completes fills both channels again.
		assertEquals(2, channels.getListView().getAdapter().getCount());
	}

	@Test
	public void storedRowsReloadAndUpdateOnlyThemselves() throws Exception {
		// Channel 1 is loaded and written back. Read through a separate manager, its Contents
		// still hold the referral subject, so the update keeps the fields it did not change.
		AppHost.startServer();
		ChannelsManagerActivity channels = signInAndSync();
		Channels.Channel channel = new Channels.Channel("");
		channel.LoadChannel(1);
		channel.updateChannel(channels, "");
		assertEquals("Join me on Nordalix FM VIP", new ChannelsDataManager("").getChannel(1L).Contents.ReferFriendsEmailSubject);
		Surveys.Survey survey = new Surveys.Survey("");
		// LoadSurvey fills the survey's fields from its stored row, which here belongs to channel
		// 1.
		survey.LoadSurvey(1L);
		assertEquals(1L, survey.ChannelId);

		Answers.Answer choice = new Answers.Answer();
		choice.QuestionId = 2002;
		choice.ChoiceId = 3001;
		choice.createAnswer();
		Answers.Answer text = new Answers.Answer();
		text.QuestionId = 2004;
		text.Text = "Traffic news";
		text.createAnswer();
		text.Text = "The breakfast show";
		// The update rewrites the text answer's row, and the choice answer stored first keeps its
		// choice.
		text.updateAnswer();
		List<Answers.Answer> stored = new AnswerDataManager().getAnswers();
		assertEquals(2002, stored.get(0).QuestionId);
		assertEquals(3001, stored.get(0).ChoiceId);
		assertEquals("The breakfast show", stored.get(1).Text);
	}

	@Test
	public void theScreenIsLetOffWhenEachSyncEndsOrFailsAndWhenTheScreenCloses() throws Exception {
		File data = AppHost.copyOfStubData();
		AppHost.startServer(data);
		ActivityController<ChannelsManagerActivity> controller = Robolectric.buildActivity(ChannelsManagerActivity.class,
				AppHost.signIn("listener@example.com", "secret1")).setup();
		// setup has already taken a wake lock for the sync the screen started. It is kept here so
		// it can be checked after the button's sync.
		PowerManager.WakeLock autoSync = ShadowPowerManager.getLatestWakeLock();
		controller.get().findViewById(R.id.syncbutton).performClick();
		AppHost.runRequestedSync(AppHost.account("listener@example.com"));
		// Running the requested sync lets go of both the first lock and the one the button took.
		assertFalse(autoSync.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.get().findViewById(R.id.syncbutton).performClick();
		// The second button sync is never run, and closing the screen must still let go of its
		// lock.
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// The server fails the channels call, so the sync ends in an error.
		new File(data, "channels.json").delete();
		// A new screen starts a sync that now fails. The error dialog shows and the lock is still
		// released.
		Robolectric.buildActivity(ChannelsManagerActivity.class, AppHost.signIn("listener@example.com", "secret1")).setup();
		AppHost.runRequestedSync(AppHost.account("listener@example.com"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aTrackCutOffMidDownloadIsNotKeptInTheCache() throws Exception {
		// Refuses the sync's fetch of the clip; the channel's fetch then gets its start and the
		// connection drops.
		final ServerSocket clipServer = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		// The latch reaches zero after the first reply, the 404 sent to the sync, and later
		// countDowns have no effect.
		final CountDownLatch refused = new CountDownLatch(1);
		new Thread() {
			public void run() {
				// Serves exactly two connections in order. The first gets a 404. The second gets a
				// chunked 200 whose chunk header announces more data than the 100 characters that
				// follow, and then the socket closes.
				for (String reply : new String[] { "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n",
						"HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n" + new String(new char[100]) }) {
					try (Socket socket = clipServer.accept()) {
						InputStream in = socket.getInputStream();
						String request = "";
						// Reads the request one byte at a time up to the blank line that ends the
						// headers, then replies.
						while (!request.endsWith("\r\n\r\n"))
							request += (char) in.read();
						socket.getOutputStream().write(reply.getBytes("ISO-8859-1"));
					} catch (Exception e) {
					}
					refused.countDown();
				}
			}
		}.start();
		// The clip's address uses the free port the system picked for port 0.
		String clip = "http://localhost:" + clipServer.getLocalPort() + "/audio/clip1.wav";
		File data = AppHost.copyOfStubData();
		File questions = new File(data, "questions/1001.json");
		// Points the survey's audio clip at this server in place of its relative path.
		Files.write(questions.toPath(), new String(Files.readAllBytes(questions.toPath()), "UTF-8")
				.replace("~/audio/clip1.wav", clip).getBytes("UTF-8"));
		AppHost.startServer(data);
		final ChannelsManagerActivity channels = signInAndSync();
		// Waits until the sync's fetch of the clip has been refused.
		assertTrue(refused.await(20, TimeUnit.SECONDS));
		ListView list = channels.getListView();
		// Opening channel 1 closes this screen, and the wait ends once the screen is finishing.
		list.performItemClick(row(list, 0), 0, 0);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return channels.isFinishing();
			}
		});
		// shutdown lets tasks already submitted run to the end, so awaiting termination makes sure
		// the cut-off download is over before the cache is checked.
		channels.executorService.shutdown();
		assertTrue(channels.executorService.awaitTermination(20, TimeUnit.SECONDS));
		clipServer.close();
		// There is no cache entry for the clip, so the partial file was discarded.
		assertNull(new MusicFileCache(channels).getFile(clip));
	}
}
