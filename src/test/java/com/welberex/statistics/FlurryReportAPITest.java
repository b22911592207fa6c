package com.welberex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.welberex.NativeCallsReciever;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlurryReportAPITest {
	@Test
	public void engineStatisticsReachFlurry() {
		TreasuresOfMontezumaActivity game = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).create().get();
		NativeCallsReciever.Instance(game);
		FlurryAgent.calls.clear();
		NativeCallsReciever.SetStatisticsDetails("player7");
		shadowOf(Looper.getMainLooper()).idle();
		NativeCallsReciever.SendFlurryEvent("Level", new String[] { "n" }, new String[] { "3" }, true);
		NativeCallsReciever.EndFlurryTimedEvent("Level");
		game.askUserForDownload(5L << 20);

		String calls = String.join("\n", FlurryAgent.calls);
		assertTrue(calls, calls.matches("(?s)setUserId UID:\\S*; player7\nonStartSession FLURRYKEY000000000\n.*"));
		assertTrue(calls, calls.contains("logEvent Level {n=3} timed=true\nendTimedEvent Level\n"));
		assertTrue(calls, calls.contains("logEvent Download {Result=ScreenShown}\n"));
	}

	@Test
	public void downloadResultsAndSessionEnd() {
		Context context = RuntimeEnvironment.getApplication();
		FlurryReportAPI.EndSession();
		FlurryAgent.calls.clear();
		FlurryReportAPI.ReportDowloadEvent(context, FlurryReportAPI.DownloadEventValue.FAILED, "timeout");
		FlurryReportAPI.ReportDowloadEvent(context, FlurryReportAPI.DownloadEventValue.COMPLETE, null);
		FlurryReportAPI.EndSession();
		FlurryReportAPI.StartSession(context, "a", "key", "u");
		FlurryReportAPI.EndSession();
		FlurryReportAPI.EndSession();
		assertEquals("[logEvent Download {Result=Failed: timeout}, logEvent Download {Result=Complete}, "
				+ "setUserId u, onStartSession key, onEndSession]", FlurryAgent.calls.toString());
	}
}
