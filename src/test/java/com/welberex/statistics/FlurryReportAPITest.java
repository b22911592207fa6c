/*
 * Binds the static NativeCallsReciever calls to a created game activity, sends statistics through
 * them, and reads the FlurryAgent log tag to see what was passed on. The user id must be set
 * before the session starts. An event must carry its parameters and timed flag and be followed by
 * its end. A download question must log a Download event.
 */
package com.welberex.statistics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welberex.NativeCallsReciever;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FlurryReportAPITest {
	@Test
	public void engineStatisticsReachFlurry() {
		TreasuresOfMontezumaActivity game = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).create().get();
		NativeCallsReciever.Instance(game);
		// Clearing the log means only the calls below are read.
		ShadowLog.clear();
		NativeCallsReciever.SetStatisticsDetails("player7");
		// Runs the work left on the main looper, so the user id and session start are in the log
		// before the events.
		shadowOf(Looper.getMainLooper()).idle();
		NativeCallsReciever.SendFlurryEvent("Level", new String[] { "n" }, new String[] { "3" }, true);
		NativeCallsReciever.EndFlurryTimedEvent("Level");
		// 5L << 20 is 5242880 bytes, 5 MiB.
		game.askUserForDownload(5L << 20);

		String calls = ShadowLog.getLogsForTag("FlurryAgent").stream().map(l -> l.msg + "\n").collect(Collectors.joining());
		assertTrue(calls, calls.matches("(?s)setUserId UID:\\S*; player7\nonStartSession FLURRYKEY000000000\n.*"));
		assertTrue(calls, calls.contains("logEvent Level {n=3} timed=true\nendTimedEvent Level\n"));
		assertTrue(calls, calls.contains("logEvent Download {Result=ScreenShown}\n"));
	}
}
