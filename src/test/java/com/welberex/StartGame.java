/*
 * Holds the extension string and fake GL driver that other tests reuse, plus a run from the splash
 * to the game screen that prints what it finds rather than asserting. If the splash starts nothing
 * within 200 steps of 100 ms, it reports that and returns. Otherwise it creates the game from the
 * splash's intent and creates the GL surface once. It then waits up to 100 tries for a dialog
 * before printing the visible views and any dialog and saving a picture of the window.
 */
package com.welberex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;
import com.welberex.montezumablitz.splash.ActivitySplashCyledor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: plays the host's part. Launches the splash on an 800x480 landscape screen, lets the
 * clock run until the game activity is started, creates it, acts once as the GL driver, then prints
 * what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGame {
	/**
	 * ETC1 and PVRTC; with these the pack manager picks texture type pvr.
	 */
	static final String GL_EXTENSIONS = "GL_OES_compressed_ETC1_RGB8_texture GL_IMG_texture_compression_pvrtc";

	/** A GL10 of the driver's: answers GL_EXTENSIONS, nothing else. */
	public static GL10 gl() {
		// Any call other than glGetString gets null. That works for void methods, but a method
		// returning a primitive would fail when the null is unboxed.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") ? GL_EXTENSIONS : null);
	}

	@Test
	public void start() throws Exception {
		ActivitySplashCyledor splash = Robolectric.buildActivity(ActivitySplashCyledor.class).setup().get();
		Intent started = null;
		// At most 200 steps of 100 ms, so the splash gets up to 20 s of looper time to start the
		// game.
		for (int i = 0; i < 200 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			started = shadowOf(splash).getNextStartedActivity();
		}
		System.out.println("splash: " + (started == null ? "no activity started" : "started " + started.getComponent().getClassName())
				+ (splash.isFinishing() ? ", finished" : ""));
		if (started == null)
			return;

		// Built from the splash's own intent, so it gets whatever extras the splash passed on.
		TreasuresOfMontezumaActivity game = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class, started).setup().get();
		GameView view = (GameView) game.findViewById(R.id.GameView);
		// Only the surface creation is sent: no size change and no frame.
		new GameRenderer(view).onSurfaceCreated(gl(), null);
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Sleeping in real time lets work on other threads go on between looper runs, for at
			// most about 10 s.
			Thread.sleep(100);
		}
		// A last run of the looper for anything posted after the final try.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("game activity: " + game.getClass().getSimpleName() + (game.isFinishing() ? " (finishing)" : ""));
		print(game.getWindow().getDecorView(), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());

		View root = game.getWindow().getDecorView();
		// Each side is at least 1, since createBitmap rejects a zero size and the decor view may
		// not have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/start.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static void print(View v, String indent) {
		// Hidden views are skipped together with all their children.
		if (!v.isShown())
			return;
		// Only views with a positive id are named.
		String id = v.getId() > 0 ? safeName(v) : "";
		System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	private static String safeName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return String.valueOf(v.getId());
		}
	}
}
