/*
 * Runs VersionTask and Downloader under Robolectric against a loopback HTTP server. /check returns
 * the JSON held in answer. /app.apk serves 10000 seeded random bytes, either whole or by a Range
 * header; each Range is recorded in ranges and, while cut is set, answered with only half the
 * requested length. Each test idles the main looper until a task or dialog reaches the state it
 * expects, then checks dialogs, toasts, progress, the requested ranges and the written file.
 */
package com.cyledor.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.cyledor.util.downloader.Downloader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionTaskTest {
	private HttpServer server;
	private String base, answer;
	/**
	 * Filled from a fixed seed in setUp, so every run serves the same 10000 bytes.
	 */
	private final byte[] data = new byte[10000];
	/**
	 * Copy-on-write because server threads add ranges while the test thread reads them.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	/**
	 * Volatile because the test thread sets it and the server threads read it.
	 */
	private volatile boolean cut;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(data);
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/check", ex -> send(ex, 200, answer.getBytes("UTF-8"), 0, answer.length()));
		server.createContext("/app.apk", ex -> {
			String r = ex.getRequestHeaders().getFirst("Range");
			if (r == null) { send(ex, 200, data, 0, data.length); return; }
			ranges.add(r);
			// Drops the six characters of "bytes=" and splits the inclusive range:
			// "bytes=5000-9999" gives from 5000 and len 9999 + 1 - 5000 = 5000.
			String[] p = r.substring(6).split("-");
			int from = Integer.parseInt(p[0]), len = Integer.parseInt(p[1]) + 1 - from;
			// With cut set, a 5000-byte part is answered as a complete 206 of only 2500 bytes
			// starting at from, so the client sees a short part.
			send(ex, 206, data, from, cut ? len / 2 : len);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void send(HttpExchange ex, int code, byte[] b, int off, int len) throws java.io.IOException {
		ex.sendResponseHeaders(code, len);
		ex.getResponseBody().write(b, off, len);
		ex.close();
	}

	private static void waitFor(BooleanSupplier c) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds, running queued main-looper work each
		// round so that posted callbacks and dialogs appear; the final assert fails the test on
		// timeout.
		for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(c.getAsBoolean());
	}

	private AsyncTask<Void, Void, Void> check(int vc, String md5) throws Exception {
		// Only the version code differs between the cases here: 999999 leads to the update dialog,
		// and 0 leads to no dialog, as the second test checks.
		answer = "{\"status\":\"ok\",\"md5\":\"" + md5 + "\",\"url\":\"" + base + "/app.apk\",\"newversioncode\":" + vc
				+ ",\"isNecessary\":\"0\",\"updateintro\":\"Faster levels\"}";
		AsyncTask<Void, Void, Void> task = new VersionTask(base + "/check", activity, new VersionHandler(activity)).execute();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		return task;
	}

	private static String title(AlertDialog d) {
		return String.valueOf(shadowOf(d).getTitle());
	}

	@Test
	public void newerVersionDownloadsWithProgressAndChecksMd5() throws Exception {
		// Registers free blocks for external storage; without them the task shows the low-space
		// dialog instead of downloading, as the second test shows.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		check(999999, "0123456789abcdef0123456789abcdef");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster levels", shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = VersionTask.dialog;
		assertTrue(ShadowDialog.getShownDialogs().contains(progress));
		// The md5 dialog appears once the whole file is in, and its message carries both the
		// expected sum and the sum of the bytes that were received.
		waitFor(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals("md5"));
		assertEquals(data.length, progress.getMax());
		assertEquals(data.length, progress.getProgress());
		assertEquals(3, Downloader.state);
		// Formats the digest as 32 lowercase hex digits with leading zeros kept, the form the
		// dialog's message ends with.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(msg, msg.contains("0123456789abcdef0123456789abcdef") && msg.endsWith(md5));
		// A single range covering all 10000 bytes shows the file was fetched as one part.
		assertEquals("[bytes=0-9999]", ranges.toString());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "apkPath/" + activity.getPackageName() + "_999999.apk").exists());
	}

	@Test
	public void olderVersionErrorAnswerAndLowSpace() throws Exception {
		check(0, "x");
		// Version 0 is not newer, so no dialog appears at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		answer = "{\"status\":\"fail\",\"errcode\":\"42\",\"errinfo\":\"unknown app\"}";
		AsyncTask<Void, Void, Void> task = new VersionTask(base + "/check", activity, new VersionHandler(activity)).execute();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		shadowOf(Looper.getMainLooper()).idle();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.contains("42") && toast.contains("unknown app"));

		// no free space registered for the storage: the space dialog instead of a download
		check(999999, "x");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals("空间不足"));
		// No range was ever requested, so the download never started.
		assertTrue(ranges.isEmpty());
	}

	@Test
	public void stoppedDownloadResumesFromSavedParts() throws Exception {
		int[] got = new int[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Adds up arg1 of every message whose what is 1; the totals checked below show
				// that arg1 carries bytes received.
				got[0] += m.what == 1 ? m.arg1 : 0;
			}
		};
		File f = new File(activity.getFilesDir(), "app.apk");
		String url = base + "/app.apk";
		cut = true; // each part's answer breaks off half-way
		// Two parts over 10000 bytes, 0-4999 and 5000-9999, with progress saved in t.db.
		Downloader d = new Downloader(url, f.getPath(), 2, activity, "t.db", h);
		assertEquals(data.length, d.getDownloaderInfors().getFileSize());
		d.download();
		// Each part got half of its 5000 bytes: 2500 + 2500 = 5000.
		waitFor(() -> got[0] == 5000);
		assertEquals("[bytes=0-4999, bytes=5000-9999]", ranges.stream().sorted().toList().toString());

		cut = false;
		ranges.clear();
		d = new Downloader(url, f.getPath(), 2, activity, "t.db", h);
		// The new Downloader reads the 5000 finished bytes back from the saved parts.
		assertEquals(5000, d.getDownloaderInfors().getComplete());
		d.download();
		waitFor(() -> got[0] == 10000);
		// Each part resumes where it broke off, up to its old end: 0 + 2500 = 2500 and 5000 + 2500
		// = 7500.
		assertEquals("[bytes=2500-4999, bytes=7500-9999]", ranges.stream().sorted().toList().toString());
		assertArrayEquals(data, Files.readAllBytes(f.toPath()));

		d.delete(url);
		// After delete, a fresh Downloader for the same url starts again from zero.
		assertEquals(0, new Downloader(url, f.getPath(), 2, activity, "t.db", h).getDownloaderInfors().getComplete());
	}
}
