/*
 * Runs MediaPlayerSubtitlesRunnable against a VideoViewPatched playing a 10-second movie, moving
 * the main looper's clock forward by hand and reading the TextView. It checks that window bounds
 * are exclusive, that overlapping windows show the first in the list, and that the text holds
 * while paused. It also checks that after stop() the text no longer follows the position.
 */
package com.welberex.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The subtitle shown by MediaPlayerSubtitlesRunnable for the movie's position. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleWindowsTest {

	/**
	 * Also used by MoviePlayerTest; start and end are in seconds.
	 */
	public static MoviesSubtitleItem item(String text, float start, float end) {
		MoviesSubtitleItem item = new MoviesSubtitleItem();
		item.text = text;
		item.start = start;
		item.end = end;
		return item;
	}

	private static String after(TextView view, long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return view.getText().toString();
	}

	@Test
	public void showsTheFirstWindowHoldingThePositionAndHoldsItWhilePaused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File movie = new File(context.getCacheDir(), "movie.afgpack");
		try (FileOutputStream out = new FileOutputStream(movie)) {
			out.write(new byte[64]);
		}
		// Every data source is reported as a 10000 ms movie with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		VideoViewPatched video = new VideoViewPatched(context, null);
		// The video reads 32 bytes at offset 16 of a 64-byte file.
		video.setDataSource(new FileInputStream(movie).getFD(), 16, 32);
		video.start();
		ArrayList<MoviesSubtitleItem> subtitles = new ArrayList<MoviesSubtitleItem>();
		subtitles.add(item("one", 1.0f, 2.0f));
		subtitles.add(item("two", 1.5f, 3.0f));
		TextView text = new TextView(context);
		MediaPlayerSubtitlesRunnable runnable = new MediaPlayerSubtitlesRunnable(video, subtitles, text);

		// The clock runs to 1.0 s (nothing, since the bounds are exclusive), 1.1 s ("one"), 1.7 s
		// (both windows, "one"), then 2.2 s ("two"). A 2 s pause follows, and after 1 s more play
		// the time is 3.2 s (nothing).
		assertEquals("", after(text, 1000)); // bounds are exclusive
		assertEquals("one", after(text, 100));
		assertEquals("one", after(text, 600)); // both windows: the first wins
		assertEquals("two", after(text, 500));
		video.pause();
		assertEquals("two", after(text, 2000));
		video.start();
		assertEquals("", after(text, 1000));
		// 3200 is 1000 + 100 + 600 + 500 ms of play plus 1000 ms after resuming; the 2000 ms
		// paused add nothing.
		assertEquals(3200, runnable.getCurrentPosition());
		runnable.stop();
		// 1200 ms lies inside "one", yet the text stays empty once the runnable is stopped.
		video.seekTo(1200);
		assertEquals("", after(text, 300));
	}
}
