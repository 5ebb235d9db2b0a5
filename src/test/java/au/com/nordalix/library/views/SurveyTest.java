/*
 * Robolectric tests that walk the survey screen one fragment at a time: instructions, a radio
 * question, a checkbox list, open text, an audio question, songs and the completion page. They
 * check branching on the chosen answer, when the Next button appears, the help and download
 * dialogs, the retries for an unreachable clip, the answers the server receives after a sync, and
 * that the position survives a restart. The helpers press Next and idle the main looper so
 * fragment changes have committed before each check.
 */
package au.com.nordalix.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import au.com.nordalix.library.branding.BrandedAudioPodView;
import au.com.nordalix.library.models.AnswersManager;
import au.com.nordalix.library.musicplayer.MusicFileCache;
import au.com.nordalix.todayvip.AppHost;
import au.com.nordalix.todayvip.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	@After
	public void finish() {
		AppHost.finish();
	}

	/**
	 * Idles the main looper first, so any pending fragment transaction has committed before the
	 * container is read.
	 */
	private static Fragment current(SurveyManagerActivity survey) {
		shadowOf(Looper.getMainLooper()).idle();
		return survey.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
	}

	private static Fragment next(SurveyManagerActivity survey) {
		survey.getNextButton().performClick();
		return current(survey);
	}

	/**
	 * Clicks a freshly made row view at the given position. Each click toggles that choice, so two
	 * ticks on row 0 leave nothing selected.
	 */
	private static void tick(Fragment checkboxes, int row) {
		ListView list = ((MultipleAnswer) checkboxes).getListView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	/** Answers the next request with the start of a track, then drops the connection. */
	private static void cutOffNextDownload() throws Exception {
		// Binds port 8080, the port the survey's song urls use, so it can only be called after
		// stopServer frees that port. The backlog of one and the single accept serve one request.
		final ServerSocket server = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress());
		// accept gives up after 20 seconds, so the thread ends even if no request comes.
		server.setSoTimeout(20000);
		new Thread() {
			public void run() {
				// Both sockets close after the one reply, so any later request to the port is
				// refused.
				try (server; Socket client = server.accept()) {
					client.getInputStream().read(new byte[4096]);
					// The body is sent chunked and the connection closes before the terminating
					// chunk, so the reader sees the stream cut off.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
					client.getOutputStream().write(new byte[1024]);
				} catch (IOException e) {
				}
			}
		}.start();
	}

	/** Opens the survey and answers the instructions and the radio question. */
	private static Fragment answerRadio(SurveyManagerActivity survey, int choice) {
		assertEquals("Nordalix FM survey", survey.getCaption().getText().toString());
		assertTrue(current(survey) instanceof TextInstructional);
		Fragment radio = next(survey);
		((RadioGroup) radio.getView().findViewById(R.id.radioGroup1)).check(choice);
		return next(survey);
	}

	@Test
	public void everyQuestionTypeIsAnsweredAndUploaded() throws Exception {
		// Deleting the log means only this test's uploads are read from it below.
		AppHost.startServer().answersLog.delete();
		SurveyManagerActivity survey = AppHost.openSurvey().get();
		Fragment f = answerRadio(survey, 3001);
		tick(f, 0);
		f = next(survey);
		((EditText) f.getView().findViewById(R.id.Responsetxt)).setText("The breakfast show");
		f = next(survey);
		assertTrue(f instanceof AudioSingleAnswer);
		((RadioGroup) f.getView().findViewById(R.id.radioGroup1)).check(3006);
		// Next stays hidden until six seconds of main-looper time have passed after the choice.
		assertNotEquals(View.VISIBLE, survey.getNextButton().getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.VISIBLE, survey.getNextButton().getVisibility());
		f = next(survey);
		assertTrue(f instanceof Songs);
		AppHost.playSongs(f, R.id.btnLittleTired, false, false, true);
		f = current(survey);
		assertTrue(f instanceof SurveyComplete);
		// No dialog is left showing when the survey completes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Thank you for completing the survey", ((TextView) f.getView().findViewById(R.id.thankyoutxt)).getText().toString());

		// The sync uploads the stored answers, and the server's log is then read as text.
		AppHost.runRequestedSync(AppHost.account("listener@example.com"));
		String received = new String(Files.readAllBytes(AppHost.startServer().answersLog.toPath()), StandardCharsets.UTF_8);
		// Every expected fragment of the uploaded JSON must appear. Choice questions carry their
		// choice, text answers carry choice 0 with their text, and question 2007 is matched by its
		// id alone.
		for (String answer : new String[] { "\"QuestionId\":2002,\"ChoiceId\":3001", "\"QuestionId\":2003,\"ChoiceId\":3003",
				"\"QuestionId\":2004,\"ChoiceId\":0,\"Text\":\"The breakfast show\"", "\"QuestionId\":2005,\"ChoiceId\":3006",
				"\"QuestionId\":2006,\"ChoiceId\":0,\"Text\":\"4002:50,50,50,50,50,50,70,70,70;4003:50,50,50,50,50,50,50,70,70;4004:50,50,20,20,20,20,20,20,40;\"",
				"\"QuestionId\":2007" })
			assertTrue(answer, received.contains(answer));
		// A successful upload leaves nothing waiting.
		assertEquals(0, new AnswersManager().GetAnswersToUpload().size());

		f.getView().findViewById(R.id.referafriendbtn).performClick();
		// The referral button starts a chooser whose wrapped intent is the email.
		Intent chooser = shadowOf(survey).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Join me on Nordalix FM VIP", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("I rate songs for Nordalix FM."));
		f.getView().findViewById(R.id.homebtn).performClick();
		assertTrue(survey.isFinishing());
		// After the screen finishes, no file whose name contains BaseManager may remain among the
		// app's files.
		shadowOf(Looper.getMainLooper()).idle();
		for (String file : survey.fileList())
			assertFalse(file, file.contains("BaseManager"));

		// Taken again, the survey starts at its first question with nothing answered yet.
		assertTrue(current(AppHost.openSurvey().get()) instanceof TextInstructional);
		assertEquals(0, new AnswersManager().GetAnswersToUpload().size());
	}

	@Test
	public void songsHelpAndATrackMissingFromTheCache() throws Exception {
		AppHost.startServer();
		SurveyManagerActivity survey = AppHost.openSurvey().get();
		Fragment f = answerRadio(survey, 3002);
		((EditText) f.getView().findViewById(R.id.Responsetxt)).setText("Traffic news");
		f = next(survey);
		((RadioGroup) f.getView().findViewById(R.id.radioGroup1)).check(3007);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The server must stop before cutOffNextDownload, which needs port 8080 free.
		AppHost.stopServer();
		cutOffNextDownload();
		MusicFileCache cache = new MusicFileCache(survey);
		// With song 2 removed, the songs fragment has to download it, and the cut-off server ends
		// that download midway.
		cache.delete("http://localhost:8080/audio/song2.wav");
		f = next(survey);

		f.getView().findViewById(R.id.help).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Move the slider while each song plays to show how much you like it. Use the buttons if you are tired of it.",
				shadowOf(help).getMessage().toString().trim());
		// Closing the help dialog returns to the songs fragment.
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AppHost.playSongs(f, R.id.btnNotTired, true);
		// A layout pass, as the device makes when the screen changes size, keeps the slider where
		// the listener left it.
		BrandedAudioPodView pod = (BrandedAudioPodView) f.getView().findViewById(R.id.brandedAudioPodView1);
		pod.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pod.draw(new Canvas(Bitmap.createBitmap(pod.getWidth(), pod.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(20, pod.getPosition());
		// The cut-off download leaves the downloading dialog offering Retry, and nothing for song
		// 2 in the cache.
		AlertDialog downloading = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Downloading ...", shadowOf(downloading).getMessage().toString());
		assertEquals("Retry", downloading.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNull(cache.getFile("http://localhost:8080/audio/song2.wav"));
		// Retry finds the port closed, because the cut-off server took only one request, so the
		// url is reported Not Found.
		downloading.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://localhost:8080/audio/song2.wav Not Found",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void radioBranchSkipsAQuestionAndTextNeedsTextAndThePositionIsKept() throws Exception {
		AppHost.startServer();
		ActivityController<SurveyManagerActivity> controller = AppHost.openSurvey();
		SurveyManagerActivity survey = controller.get();
		// Choice 3002 skips the checkbox list and goes straight to open text.
		assertTrue(answerRadio(survey, 3002) instanceof OpenEnded);
		// A full stop and restart cycle must bring back the same question.
		controller.pause().stop().restart().start().resume();
		Fragment f = current(survey);
		assertTrue(f instanceof OpenEnded);
		// With the text box empty Next is gone, and typing text shows it.
		assertEquals(View.GONE, survey.getNextButton().getVisibility());
		((EditText) f.getView().findViewById(R.id.Responsetxt)).setText("Traffic news");
		assertEquals(View.VISIBLE, survey.getNextButton().getVisibility());
		assertTrue(next(survey) instanceof AudioSingleAnswer);
	}

	@Test
	public void checkboxNeedsASelectionAndBranchesOnTheTickedChoice() throws Exception {
		AppHost.startServer();
		SurveyManagerActivity survey = AppHost.openSurvey().get();
		Fragment f = answerRadio(survey, 3001);
		tick(f, 0);
		// The second tick clears the first, so nothing is selected.
		tick(f, 0);
		assertNotEquals(View.VISIBLE, survey.getNextButton().getVisibility());
		// Clicking Next anyway stays on the list and shows the selection prompt.
		assertTrue(next(survey) instanceof MultipleAnswer);
		assertEquals("Please make a selection", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Row 2 branches past the open text question straight to the audio question, unlike row 0
		// in the full walk.
		tick(f, 2);
		assertTrue(next(survey) instanceof AudioSingleAnswer);
	}

	@Test
	public void anAudioClipThatCannotBeFetchedIsReportedForEachOfTheTwoTries() throws Exception {
		AppHost.startServer();
		SurveyManagerActivity survey = AppHost.openSurvey().get();
		Fragment f = answerRadio(survey, 3002);
		((EditText) f.getView().findViewById(R.id.Responsetxt)).setText("Traffic news");
		// Here getFile gives the clip's path. The clip is read, kept and deleted, so it must be
		// fetched again.
		final File clip = new File(new MusicFileCache(survey).getFile("http://localhost:8080/audio/clip1.wav"));
		final byte[] audio = Files.readAllBytes(clip.toPath());
		clip.delete();
		// With no active network, each try fails with the no-network report.
		shadowOf((ConnectivityManager) survey.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Puts the clip back after a while, which ends the tries however many there are.
		Thread restore = new Thread() {
			public void run() {
				try {
					Thread.sleep(8000);
					Files.write(clip.toPath(), audio);
				} catch (Exception e) {
				}
			}
		};
		restore.start();
		// next returns once the tries are over, and the restore thread is then interrupted in case
		// it is still sleeping.
		assertTrue(next(survey) instanceof AudioSingleAnswer);
		restore.interrupt();
		int reports = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage().toString().endsWith("No Network Connection Available"))
				reports++;
		// Counts every shown alert that ends with the no-network message, and two tries give two.
		assertEquals(2, reports);
	}

	@Test
	public void aSurveyEndingOnAQuestionCompletesAndStaysCompleteAfterAResume() throws Exception {
		File data = AppHost.copyOfStubData();
		File questions = new File(data, "questions/1001.json");
		JsonArray introAndRadio = JsonParser.parseString(new String(Files.readAllBytes(questions.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		// Keeps only the first two questions, the instructions and the radio question, so the
		// radio answer is the last one.
		while (introAndRadio.size() > 2)
			introAndRadio.remove(2);
		Files.write(questions.toPath(), introAndRadio.toString().getBytes(StandardCharsets.UTF_8));
		AppHost.startServer(data);
		ActivityController<SurveyManagerActivity> controller = AppHost.openSurvey();
		assertTrue(answerRadio(controller.get(), 3001) instanceof SurveyComplete);
		// After a restart cycle the completion page still shows rather than a question.
		controller.pause().stop().restart().start().resume();
		assertTrue(current(controller.get()) instanceof SurveyComplete);
	}
}
