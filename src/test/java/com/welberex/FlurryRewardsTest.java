/*
 * A Robolectric test serves a rewards XML answer from a local server bound to port 80 on the
 * loopback address, and checks the engine log. The install timestamps must reach the engine
 * sorted, after the server's Date header as a timestamp, and before the completion call. The
 * handler records the request URI and the Date header it sent, so the test can check the query
 * parameters and the expected first reward.
 */
package com.welberex;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** The rewards answer's install timestamps reach the engine in order, then completion. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Flow.SCREEN)
public class FlurryRewardsTest {
	@Test
	public void installTimestampsReachTheEngineInOrder() throws Exception {
		// api.flurry.com is this machine (src/test/resources/hosts); the code asks it on port 80.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		// Both builders are filled on the server's thread and read by the test after the wait
		// below.
		StringBuilder asked = new StringBuilder(), date = new StringBuilder();
		server.createContext("/rewards/Installs", exchange -> {
			asked.append(exchange.getRequestURI());
			byte[] body = ("<installs><install><installTimestamp>300</installTimestamp></install>"
					+ "<install><installTimestamp>100</installTimestamp></install>"
					+ "<install><installTimestamp>2&#48;0</installTimestamp></install></installs>").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			// The Date header is added by sendResponseHeaders, so it is read back afterwards.
			date.append(exchange.getResponseHeaders().getFirst("Date"));
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			TreasuresOfMontezumaActivity game = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup().get();
			game.SetStatisticsDetails("player");
			// A condition that is already true skips the wait loop, so this only idles the main
			// looper once.
			Flow.idleUntil(() -> true);
			((GameView) game.findViewById(R.id.GameView)).RequestFlurryRewards(0);
			Flow.idleUntil(() -> Flow.said("nativeOnRewardComplete"));
			assertTrue(asked.toString(), asked.toString().contains("apiAccessCode=" + game.getString(R.string.flurry_access_code) + "&apiKey=FLURRYKEY000000000"));
			// The Date header is parsed with the HTTP date pattern, in English, to the millisecond
			// value the first reward must carry.
			long serverTime = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(date.toString()).getTime();
			// The timestamps were sent as 300, 100, 200 but must arrive sorted, after the server
			// time and before completion.
			Flow.inOrder("nativeOnReward(" + serverTime + ")", "nativeOnReward(100)", "nativeOnReward(200)", "nativeOnReward(300)", "nativeOnRewardComplete()");
		} finally {
			server.stop(0);
		}
	}
}
