/*
 * Tests of the download prompt shown after the data check finds missing packs, and of
 * DownloaderActivity fetching those packs from a local HTTP server on a fixed port. The packs
 * handler serves seeded random bytes by file name and records each Range header. It answers a
 * range with 206 and the rest of the file, except that dataAudio always gets 200 and the whole
 * file. The tests cover the size shown in the prompt, resuming from partial .tmp files, the CRC
 * check before rename, handing the result back to the game, and a failing server that ends in the
 * connection-failed dialog.
 */
package com.welberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The download prompt after the data check, and DownloaderActivity fetching the packs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Flow.SCREEN)
public class DownloadTest {
	/**
	 * data.afgpack is 2 MiB plus 7 bytes (2097159) and dataAudio.afgpack is 1 MiB (1048576), so
	 * each has a different size.
	 */
	static final Map<String, byte[]> PACKS = Map.of("data.afgpack", bytes((2 << 20) + 7), "dataAudio.afgpack", bytes(1 << 20));
	/**
	 * Server threads add to this list while the test thread reads it, hence a copy-on-write list.
	 */
	final List<String> ranges = new CopyOnWriteArrayList<>();

	static byte[] bytes(int size) {
		byte[] b = new byte[size];
		// Seeding with the size makes each pack's bytes the same on every run.
		new Random(size).nextBytes(b);
		return b;
	}

	/** urlsPrefix's server: packs by name, "Range: bytes=N-" answered with 206 and the rest, but for dataAudio with 200 and all of it. */
	final HttpHandler packs = ex -> {
		String path = ex.getRequestURI().getPath();
		byte[] body = PACKS.get(path.substring(path.lastIndexOf('/') + 1));
		String range = ex.getRequestHeaders().getFirst("Range");
		// The offset is taken by stripping non-digits from the header, e.g. "bytes=1000-" gives
		// 1000. For dataAudio the range is ignored and 0 is used.
		int from = range == null || path.endsWith("/dataAudio.afgpack") ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
		if (range != null)
			ranges.add(range);
		// An offset of 0 answers 200, otherwise 206; the length sent is what remains from the
		// offset.
		ex.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
		ex.getResponseBody().write(body, from, body.length - from);
		ex.close();
	};

	static HttpServer serve(HttpHandler handler) throws IOException {
		// A fixed port means only one server can be up at a time, so each test stops its server in
		// finally.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8097), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/packs/", handler);
		server.start();
		return server;
	}

	static void stop(HttpServer server) {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdownNow();
	}

	/** A game activity on an empty data folder, made GL ready: the prompt it shows. */
	static AlertDialog prompt(TreasuresOfMontezumaActivity game) throws Exception {
		// The previous dialog is kept so the wait below can tell when a new one has appeared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Creating the GL surface starts the data check that leads to the prompt.
		new GameRenderer((GameView) game.findViewById(R.id.GameView)).onSurfaceCreated(StartGame.gl(), null);
		Flow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static List<String> needed(TreasuresOfMontezumaActivity game) {
		List<String> names = new ArrayList<>();
		// Keeps the file names of the pack URLs that the manager still reports as needed.
		for (String url : ResValuesManager.getUrls(game, AppData.GetPackFilesManager()))
			if (AppData.GetPackFilesManager().IsNeedFile(url))
				names.add(url.substring(url.lastIndexOf('/') + 1));
		return names;
	}

	static TreasuresOfMontezumaActivity game() {
		return Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup().get();
	}

	@Test
	public void promptCountsNeededPacksOkOpensDownloaderCancelFinishes() throws Exception {
		HttpServer server = serve(packs);
		try {
			TreasuresOfMontezumaActivity game = game();
			AlertDialog dialog = prompt(game);
			long size = 0;
			for (String name : needed(game))
				size += PACKS.get(name).length;
			assertTrue(size > 0);
			String message = shadowOf(dialog).getMessage().toString();
			// The size is shown in whole MB by integer division. E.g. with both packs needed,
			// 3145735 / 1024 / 1024 gives 2, so " 2 MB".
			assertTrue(message, message.contains(" " + size / 1024 / 1024 + " MB"));
			Flow.click(dialog, AlertDialog.BUTTON_POSITIVE);
			assertEquals(DownloaderActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

			TreasuresOfMontezumaActivity other = game();
			// Cancelling the prompt, not pressing a button, must also finish the game activity.
			prompt(other).cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(other.isFinishing());
		} finally {
			stop(server);
		}
	}

	@Test
	public void downloaderResumesChecksRenamesAndGameLoads() throws Exception {
		HttpServer server = serve(packs);
		try {
			TreasuresOfMontezumaActivity game = game();
			AlertDialog dialog = prompt(game);
			PackFilesManager files = AppData.GetPackFilesManager();
			List<String> needed = needed(game);
			for (String name : needed)
				Files.write(Paths.get(files.GetDestinationFileName(name) + ".tmp"), Arrays.copyOf(PACKS.get(name), 1000));
			Flow.click(dialog, AlertDialog.BUTTON_POSITIVE);
			Intent request = shadowOf(game).getNextStartedActivity();
			DownloaderActivity downloader = Robolectric.buildActivity(DownloaderActivity.class, request).setup().get();
			Flow.idleUntil(downloader::isFinishing);

			assertEquals(DownloaderActivity.RESULT_OK, shadowOf(downloader).getResultCode());
			// Every needed pack must be requested once, from byte 1000. dataAudio is still
			// answered with 200 and the whole file.
			assertEquals(Collections.nCopies(needed.size(), "bytes=1000-"), ranges);
			for (String name : needed) {
				// The final file must equal the full pack both for the 206 answer and for the 200
				// answer to a range request.
				assertArrayEquals(name, PACKS.get(name), Files.readAllBytes(Paths.get(files.GetDestinationFileName(name))));
				// The CRC check runs on the .tmp path, so it happens before the rename.
				assertTrue(Flow.said("nativeCheckFileCRC(" + files.GetDestinationFileName(name) + ".tmp)"));
			}
			// The downloader's OK result is handed to the game by hand, which then goes on to
			// native init.
			shadowOf(game).receiveResult(request, DownloaderActivity.RESULT_OK, null);
			Flow.idleUntil(() -> Flow.said("nativeInit("));
		} finally {
			stop(server);
		}
	}

	@Test
	public void serverFailureShowsConnectionFailedAndQuits() throws Exception {
		// the first needed pack answers an error page once the prompt is up, the rest no answer at all
		String[] failing = { "" };
		HttpServer server = serve(ex -> {
			// Any other pack throws, so the exchange gets no answer at all.
			if (!ex.getRequestURI().getPath().endsWith("/" + failing[0]))
				throw new IOException("server down");
			ex.sendResponseHeaders(503, 4);
			ex.getResponseBody().write("busy".getBytes());
			ex.close();
		});
		try {
			TreasuresOfMontezumaActivity game = game();
			AlertDialog dialog = prompt(game);
			// The name can be read only after the prompt, once the data check has worked out which
			// packs are needed.
			failing[0] = needed(game).get(0);
			Flow.click(dialog, AlertDialog.BUTTON_POSITIVE);
			Intent request = shadowOf(game).getNextStartedActivity();
			DownloaderActivity downloader = Robolectric.buildActivity(DownloaderActivity.class, request).setup().get();
			Flow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);

			AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(downloader.getString(R.string.ConnectionFailed), shadowOf(failed).getMessage().toString());
			Flow.click(failed, AlertDialog.BUTTON_POSITIVE);
			assertTrue(downloader.isFinishing());
			assertEquals(DownloaderActivity.RESULT_USER_CANCELED, shadowOf(downloader).getResultCode());
			// The failed pack must still count as needed, so no partial file was taken for
			// complete.
			assertTrue(needed(game).contains(failing[0]));
			// Passing the cancel result back must make the game activity finish.
			shadowOf(game).receiveResult(request, DownloaderActivity.RESULT_USER_CANCELED, null);
			assertTrue(game.isFinishing());
		} finally {
			stop(server);
		}
	}
}
