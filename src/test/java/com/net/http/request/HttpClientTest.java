/*
 * Checks HttpClient against a loopback server that echoes each request as "METHOD:body" and
 * answers 404 on /missing and 200 on every other path. Listener callbacks record the request name,
 * what was delivered and whether they ran on the main looper. await idles that looper until enough
 * entries have arrived.
 */
package com.net.http.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private HttpServer server;
	private String base;
	private final List<String> got = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] in = ex.getRequestBody().readAllBytes();
			byte[] out = (ex.getRequestMethod() + ":" + new String(in, "UTF-8")).getBytes("UTF-8");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private ResponseListener listener(final String name) {
		return new ResponseListener() {
			public void onComplete() {
				// Recorded as "failed"; both failure cases in the tests end up here.
				got.add(name + " failed main=" + (Looper.myLooper() == Looper.getMainLooper()));
			}

			public void onError(String msg) {
				// Response bodies arrive through this message: for "/g" it is "GET:", giving "get
				// GET: main=true".
				got.add(name + " " + msg + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
			}
		};
	}

	private void await(int n) throws Exception {
		// Up to 500 rounds of 20 ms, about ten seconds; there is no assert here, so a timeout
		// shows up as a failed equality check instead.
		for (int i = 0; i < 500 && got.size() < n; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void getAndPostDeliverBodiesOnMainThread() throws Exception {
		HttpClient.getInstance().execute(new UrlRequest(base + "/g"), listener("get"));
		HttpClient.getInstance().execute(new PostRequest(base + "/p", "a=1".getBytes("UTF-8")), listener("post"));
		await(2);
		// Sorted because the two requests can finish in either order.
		Collections.sort(got);
		assertEquals("[get GET: main=true, post POST:a=1 main=true]", got.toString());
	}

	@Test
	public void refusedConnectionAndNon200StatusFail() throws Exception {
		// Binding a socket and then closing it yields a port with nothing listening, so the
		// connection is refused.
		ServerSocket s = new ServerSocket(0);
		int closedPort = s.getLocalPort();
		s.close();
		HttpClient.getInstance().execute(new UrlRequest("http://127.0.0.1:" + closedPort + "/"), listener("refused"));
		// Waiting here before the second request fixes the order of the entries in got.
		await(1);
		HttpClient.getInstance().execute(new UrlRequest(base + "/missing"), listener("404"));
		await(2);
		assertEquals("[refused failed main=true, 404 failed main=true]", got.toString());
	}
}
