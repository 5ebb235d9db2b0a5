/*
 * Robolectric test of the song list for survey 1001. It opens the survey, stops the server and
 * removes one track, then taps rows to start and stop playback and checks each row's icon against
 * the branding files. It also checks the Not Found dialog, first for an uncached track and then
 * for music storage that cannot be created.
 */
package au.com.nordalix.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.nordalix.library.musicplayer.MusicFileCache;
import au.com.nordalix.todayvip.AppHost;
import au.com.nordalix.todayvip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListenToSongsTest {
	/**
	 * Shadow of the most recently created MediaPlayer, set by the create listener.
	 */
	private ShadowMediaPlayer player;

	@After
	public void finish() {
		AppHost.finish();
	}

	/**
	 * Compares the row's button bitmap pixel by pixel with the icon file decoded from the branding
	 * folder.
	 */
	private static boolean shows(View row, String icon) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.playbutton)).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeFile("stubs/server/data/branding/drawable-normal/musicplayer/" + icon));
	}

	@Test
	public void tappingARowPlaysAndStopsItsTrackAndAnUncachedTrackIsNotFound() throws Exception {
		AppHost.startServer();
		ActivityController<SurveyManagerActivity> survey = AppHost.openSurvey();
		survey.pause().stop();
		// With the stand-in gone, the deleted track can't be fetched again.
		AppHost.stopServer();
		// Only song 3 is removed, so row 0's track stays cached for the play steps below.
		new MusicFileCache(RuntimeEnvironment.getApplication()).delete("http://localhost:8080/audio/song3.wav");
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				player = shadow;
			}
		});
		Intent intent = new Intent(survey.get(), ListenToSongsManagerActivity.class);
		intent.putExtra("SurveyId", 1001L);
		// Passes on the channel the survey was opened with.
		intent.putExtra("currentChannel", survey.get().getIntent().getStringExtra("currentChannel"));
		ListView list = Robolectric.buildActivity(ListenToSongsManagerActivity.class, intent).setup().get().getListView();

		// setup lays out all three rows, so they can be read as child views.
		assertEquals(3, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("The Test Tones", ((TextView) row.findViewById(R.id.artistname)).getText().toString());
		assertEquals("C Major", ((TextView) row.findViewById(R.id.songname)).getText().toString());
		assertEquals("G Major", ((TextView) list.getChildAt(2).findViewById(R.id.songname)).getText().toString());
		assertTrue(shows(row, "icon_play.png"));

		// The first tap creates and starts a player and switches the icon to stop.
		list.performItemClick(row, 0, 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(shows(row, "icon_stop.png"));

		// A second tap on the same row takes the player back to IDLE and restores the play icon.
		list.performItemClick(row, 0, 0);
		assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
		assertTrue(shows(row, "icon_play.png"));

		// Song 3 is not cached, so tapping it reports its url followed by Not Found.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("http://localhost:8080/audio/song3.wav Not Found",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Mounted storage where the app can't make its music folder (a file in the way stands for
		// it): the screen still opens, and finds no track cached there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		// Replacing the storage directory with a plain file makes creating the music folder under
		// it fail.
		storage.delete();
		storage.createNewFile();
		list = Robolectric.buildActivity(ListenToSongsManagerActivity.class, intent).setup().get().getListView();
		// Even song 1, which played above, is now reported Not Found.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("http://localhost:8080/audio/song1.wav Not Found",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
