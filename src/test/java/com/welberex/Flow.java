package com.welberex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps shared by the flow tests: the engine stand-in's log, waiting on the main looper, a loaded game. */
final class Flow {
	static final String SCREEN = "w800dp-h480dp-land-mdpi";

	/** What the engine stand-in was told so far, in order. */
	static List<String> engine() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
			calls.add(item.msg);
		return calls;
	}

	static boolean said(String call) {
		// Prefix match, so "nativeInit(" matches that call whatever its arguments.
		return engine().stream().anyMatch(m -> m.startsWith(call));
	}

	/** The calls appear in the engine log in this order (others may come between). */
	static void inOrder(String... calls) {
		List<String> log = engine();
		int at = 0;
		for (String call : calls) {
			// The index only moves forward, so each call must come after the previous match: with
			// the log [a, x, b], inOrder("a", "b") passes and inOrder("b", "a") fails.
			while (at < log.size() && !log.get(at).startsWith(call))
				at++;
			// The post-increment steps past the matched entry, so a call named twice needs two
			// entries.
			assertTrue(call + " in order in " + log, at++ < log.size());
		}
	}

	/** Runs the main looper until done holds, giving background threads up to 10 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 100 ms make the 10 s; the sleep gives threads outside the looper time to
		// post their results.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// One last pass runs whatever was posted during the final sleep, before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Presses a dialog's button; its listener runs from the main looper. */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game activity with its packs in place after the GL driver's first surface: native init has ended. */
	static GameView loaded(MainActivity game) throws Exception {
		PackFilesManager packs = AppData.GetPackFilesManager();
		// Texture type and resolution come first: they pick the pack URLs and the folders the
		// files go to.
		packs.SetUpGLExtensionsString(StartGame.GL_EXTENSIONS);
		packs.SetUpAndCheckResolutions(game);
		// An empty file at each destination counts as a present pack, so no download is needed.
		for (String url : ResValuesManager.getUrls(game, packs)) {
			File pack = new File(packs.GetDestinationFileName(url.substring(url.lastIndexOf('/') + 1)));
			pack.getParentFile().mkdirs();
			pack.createNewFile();
		}
		GameView view = (GameView) game.findViewById(R.id.GameView);
		new GameRenderer(view).onSurfaceCreated(StartGame.gl(), null);
		idleUntil(view::IsNativeInited);
		return view;
	}
}
