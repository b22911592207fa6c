/*
 * Tests for the settings cache and its network callback. The first test loads values from a
 * compressed cache file at init, answers a real request from a local HTTP server, waits until the
 * callback replaces the values, and then checks the rewritten file and that no descriptor to it
 * stays open. The second test builds a cache by reflection and feeds the callback good, failed,
 * partial and non-JSON answers. Only the well-formed "ok" answer with data may change values.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.net.http.request.Compressor;
import com.net.http.request.HttpClient;
import com.net.http.request.UrlRequest;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsCacheTest {

	@Test
	public void initLoadsCacheAndServerAnswerUpdatesIt() throws Exception {
		String path = FileUtil.getRootDir() + "joyCache/setting/t26/cache";
		FileUtil.createFile(path);
		// The cache file is written before init, so init can only get "cached" by reading it.
		AnalyseFileStore.saveFile(path, Compressor.compress("{\"db\":{\"key\":\"cached\",\"n\":\"12a\",\"b\":\"true\"}}"));
		SettingsCache.init("t26");
		SettingsCache cache = (SettingsCache) SettingsCache.getInstance();
		assertEquals("cached", cache.getString("db", "key", "d"));
		// "12a" does not parse as an int, so the default 5 is returned instead of an exception.
		assertEquals(5, cache.getInt("db", "n", 5));
		assertTrue(cache.getBoolean("db", "b", false));

		final byte[] answer = "{\"status\":\"ok\",\"data\":{\"db\":{\"key\":\"value\",\"n\":\"7\",\"b\":\"false\"}}}".getBytes("UTF-8");
		// Port 0 lets the system pick a free port; the real port is read back when building the
		// request URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		try {
			HttpClient.getInstance().execute(new UrlRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/as/s"), new SettingsCallback(cache));
			// The request's answer lands on another thread. Polling up to 500 times at 20 ms gives
			// it about 10 s, and idling the main looper each round runs anything the callback
			// posted there.
			for (int i = 0; i < 500 && cache.getString("db", "key", "").equals("cached"); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop(0);
		}
		assertEquals("value", cache.getString("db", "key", "d"));
		assertEquals(7, cache.getInt("db", "n", 5));
		assertFalse(cache.getBoolean("db", "b", true));
		String saved = Compressor.decompress(SettingsCallback.readFileByPath(path));
		assertTrue(saved, saved.contains("\"key\":\"value\"") && saved.contains("\"n\":\"7\""));
		String cacheFile = new File(path).getCanonicalPath();
		// Reading /proc/self/fd works only on Linux; each entry is an open descriptor of this test
		// process.
		for (File fd : new File("/proc/self/fd").listFiles()) // no descriptor is left open on the cache file
			assertFalse(fd.getCanonicalPath().equals(cacheFile));
	}

	@Test
	public void badAnswersAndFailuresKeepValues() throws Exception {
		// The constructor is not public, so reflection builds a cache that init's singleton does
		// not share.
		Constructor<SettingsCache> c = SettingsCache.class.getDeclaredConstructor(String.class);
		c.setAccessible(true);
		SettingsCache cache = c.newInstance("rules");
		SettingsCallback callback = new SettingsCallback(cache);
		// onError is fed answer bodies directly. Only this one, status ok with a data object, sets
		// n to 3; the fail status, missing data and non-JSON bodies leave it at 3.
		callback.onError("{\"status\":\"ok\",\"data\":{\"x\":{\"n\":\"3\"}}}");
		callback.onError("{\"status\":\"fail\",\"data\":{\"x\":{\"n\":\"4\"}}}");
		callback.onError("{\"status\":\"ok\"}");
		callback.onError("not json");
		callback.onComplete();
		assertEquals(3, cache.getInt("x", "n", 0));
		assertEquals("d", cache.getString("y", "n", "d"));
	}
}
