/*
 * Checks that GameView.PlayMovieFromPack starts MoviePlayerActivity on a byte range of a pack
 * file, at a given volume and with subtitles. The media player shadow knows an 8-second movie only
 * for the exact descriptor, offset and length that the activity's own pack manager gives. Any
 * other range therefore fails at setDataSource. The clock is then moved forward by hand to check
 * which subtitle is shown, when a touch closes the player, and that it closes when the movie ends.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;
import com.welberex.mediaplayer.SubtitleWindowsTest;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** GameView.PlayMovieFromPack plays a byte range of a pack in MoviePlayerActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MoviePlayerTest {

	/**
	 * Set by the create listener in play() when the activity makes its player, so the tests can
	 * read that player's state.
	 */
	private MediaPlayer player;

	private static void idle(long millis) {
		// Moves the main looper's clock forward, running the subtitle polls and player callbacks
		// that fall due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Puts movies.afgpack in the data folder, asks for bytes 100..4099 and opens the player. */
	private ActivityController<MoviePlayerActivity> play(ArrayList<MoviesSubtitleItem> subtitles) throws Exception {
		// The activity is only built, not created; it serves as a Context and collects the intent
		// that starts the player.
		TreasuresOfMontezumaActivity game = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).get();
		PackFilesManager packs = new PackFilesManager();
		packs.Init(game);
		packs.SetUpAndCheckResolutions(game);
		File pack = new File(packs.GetDestinationFileName("movies.afgpack"));
		pack.getParentFile().mkdirs();
		// 5000 zero bytes are enough to hold the requested range, bytes 100 to 4099.
		Files.write(pack.toPath(), new byte[5000]);

		GameView view = new GameView(game, null);
		view.Init(game, null);
		// Offset 100 and length 4000 must match the range the media info is registered for, and
		// the volume 0.25 must reach both channels.
		view.PlayMovieFromPack("movies.afgpack", 100, 4000, subtitles, 0.25f);
		// The view counts the movie as playing as soon as it has asked for the player activity.
		assertTrue(view.IsMoviePlaying());
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(MoviePlayerActivity.class.getName(), started.getComponent().getClassName());

		// Built from the intent the view started, so the activity gets the pack name, range,
		// subtitles and volume the view put in it.
		ActivityController<MoviePlayerActivity> movie = Robolectric.buildActivity(MoviePlayerActivity.class, started);
		// An 8 s movie is known only at the pack's own descriptor and offset 100: any other
		// data source makes setDataSource throw.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			player = mp;
			// Read by reflection, so the descriptor registered is the same one the activity passes
			// to its player.
			PackFilesManager own = ReflectionHelpers.getField(movie.get(), "mPackFilesManager");
			// MediaInfo(8000, 0) is an 8000 ms movie with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
					own.GetAssetFileDescriptorByName("movies.afgpack", false).getFileDescriptor(), 100, 4000),
					new ShadowMediaPlayer.MediaInfo(8000, 0));
		});
		// setup() creates the activity, which makes its player and so runs the listener above.
		return movie.setup();
	}

	private static void touch(MoviePlayerActivity movie) {
		// A single ACTION_DOWN at (10, 10) on the video view, with time 0 and no meta state.
		movie.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void playsRangeWithSubtitlesAndClosesOnTouchAfterFiveSeconds() throws Exception {
		ArrayList<MoviesSubtitleItem> subtitles = new ArrayList<MoviesSubtitleItem>();
		subtitles.add(SubtitleWindowsTest.item("one", 1, 3));
		subtitles.add(SubtitleWindowsTest.item("two", 4, 6));
		MoviePlayerActivity movie = play(subtitles).get();
		assertTrue(player.isPlaying());
		assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0);
		assertEquals(0.25f, shadowOf(player).getRightVolume(), 0);
		TextView text = (TextView) movie.findViewById(R.id.subtitle_text_view);

		// Subtitles are "one" from 1 to 3 s and "two" from 4 to 6 s. The clock stops at 2.0 s
		// ("one"), 3.5 s (nothing, and a touch is ignored), 4.5 s ("two") and 5.5 s, where a touch
		// finishes the activity.
		idle(2000);
		assertEquals("one", text.getText().toString());
		idle(1500);
		assertEquals("", text.getText().toString());
		touch(movie);
		assertFalse(movie.isFinishing());
		idle(1000);
		assertEquals("two", text.getText().toString());
		idle(1000);
		touch(movie);
		assertTrue(movie.isFinishing());
	}

	@Test
	public void closesWhenTheMovieEnds() throws Exception {
		ActivityController<MoviePlayerActivity> controller = play(new ArrayList<MoviesSubtitleItem>());
		MoviePlayerActivity movie = controller.get();
		// The movie lasts 8000 ms: at 7.5 s it is still open, and by 8.5 s its end has finished
		// the activity.
		idle(7500);
		assertFalse(movie.isFinishing());
		idle(1000);
		assertTrue(movie.isFinishing());
		// After teardown nothing may write the subtitle view: if the poll still ran, it would
		// overwrite the text set next within 500 ms.
		controller.pause().stop().destroy();
		TextView text = (TextView) movie.findViewById(R.id.subtitle_text_view);
		text.setText("left");
		idle(500);
		assertEquals("left", text.getText().toString()); // the subtitle poll ended with the player
	}
}
