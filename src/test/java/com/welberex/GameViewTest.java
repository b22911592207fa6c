/*
 * Drives the game activity and a GameRenderer built on its GameView under Robolectric, then checks
 * the engine call log read through Flow. The first test shows that pause, resume, focus, music and
 * resize events sent before Flow.loaded produce none of these calls. After loading, the engine
 * gets these events in order, and a context loss is reported on the frame after onSurfaceCreated.
 * The second test sends multi-touch events, volume and back keys, and text edits, and checks the
 * coordinates, the music volume and that one frame sends only the latest text.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

/** The engine's lifecycle and render loop, and input reaching the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Flow.SCREEN)
public class GameViewTest {
	/**
	 * Shared fake driver from StartGame: glGetString answers with StartGame's extension list and
	 * every other call returns null.
	 */
	final GL10 gl = StartGame.gl();

	@Test
	public void lifecycleReachesEngineAfterInitAndGlTasksRunInFrameOrder() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so the pause and
		// resume below are real transitions.
		ActivityController<TreasuresOfMontezumaActivity> controller = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup();
		TreasuresOfMontezumaActivity game = controller.get();
		// The test calls the renderer's GL callbacks itself, on this thread, in the order a GL
		// thread would.
		GameRenderer renderer = new GameRenderer((GameView) game.findViewById(R.id.GameView));
		controller.pause().resume();
		game.onWindowFocusChanged(false);
		renderer.onSurfaceChanged(gl, 800, 480);
		// Each of these events happened just above, yet none may have reached the engine while the
		// data is not loaded.
		for (String call : new String[] { "nativeOnPause(", "nativeOnResume(", "nativeOnFocusChanged(", "nativeOnPauseMusic(", "nativeResize(" })
			assertFalse(call, Flow.said(call));

		// nativeInit heads the expected order at the end, so the engine's start is tied to this
		// call, and the 800x480 size given earlier reaches it only after nativeInitGL.
		Flow.loaded(game);
		renderer.onDrawFrame(gl);
		// onSurfaceCreated after a frame has been drawn means a new GL context, but the loss is
		// not reported at once: only the next frame reports it.
		renderer.onSurfaceCreated(gl, null);
		assertFalse(Flow.said("nativeContextLost("));
		renderer.onDrawFrame(gl);
		List<String> log = Flow.engine();
		// Whatever the log holds, the call right after nativeContextLost must be an update or a
		// stand-by, so the loss is handled at the start of a frame.
		assertTrue(log.get(log.indexOf("nativeContextLost()") + 1).matches("nativeUpdate\\(\\)|nativeStandBy\\(\\)"));
		controller.pause().resume();
		game.onWindowFocusChanged(false);
		// The focus is lost at this point, so this frame is expected to call nativeStandBy, after
		// nativeOnPauseMusic, rather than nativeUpdate.
		renderer.onDrawFrame(gl);
		controller.stop().restart();
		// nativeInit( is given without its arguments; the rest must appear with exactly these
		// arguments, in this order.
		Flow.inOrder("nativeInit(", "nativeInitGL()", "nativeResize(800, 480, 800, 480)", "nativeContextLost()",
				"nativeOnPause()", "nativeOnResume()", "nativeOnFocusChanged(false)", "nativeOnPauseMusic()", "nativeStandBy()",
				"nativeOnStop()", "nativeOnStart()");
	}

	/**
	 * One pointer per id, placed at x = 10 + 20·id and y = 5 + 20·id, so id 0 sits at (10, 5) and
	 * id 3 at (70, 65).
	 */
	private static MotionEvent touch(int action, int... ids) {
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 10 + 20 * ids[i];
			at[i].y = 5 + 20 * ids[i];
		}
		// Times, meta state, device, edge flags, source and flags are all 0, and x and y precision
		// are 1, so only action, ids and positions vary.
		return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchKeysAndEditedTextReachTheEngine() throws Exception {
		TreasuresOfMontezumaActivity game = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup().get();
		GameView view = Flow.loaded(game);
		GameRenderer renderer = new GameRenderer(view);
		renderer.onDrawFrame(gl);

		// ACTION_POINTER_INDEX_SHIFT is 8, so this is 256: it puts pointer index 1 into the
		// action, and POINTER_DOWN and POINTER_UP then act on the second pointer, id 3.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 0, 3));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 3));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 0, 3));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
		// The engine gets MotionEvent's own codes, 0 for down, 2 for move and 1 for up. A move
		// reports every pointer, pointer-down and pointer-up report only the indexed one, and the
		// last up is followed by clearing the touch tracks.
		Flow.inOrder("nativeOnTouchEvent(0, 10, 5, 0)", "nativeOnTouchEvent(0, 70, 65, 3)", "nativeOnTouchEvent(2, 10, 5, 0)",
				"nativeOnTouchEvent(2, 70, 65, 3)", "nativeOnTouchEvent(1, 70, 65, 3)", "nativeOnTouchEvent(1, 10, 5, 0)",
				"nativeClearTouchTracks()");

		AudioManager audio = (AudioManager) game.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 makes each key a visible one-step change: up gives 6, then two downs give
		// 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back key reaches the engine as action 0 and then 1, with key code 4, KEYCODE_BACK.
		Flow.inOrder("nativeOnKeyEvent(0, 4, 0)", "nativeOnKeyEvent(1, 4, 0)");

		EditText edit = (EditText) game.findViewById(R.id.EditText);
		view.showEditText();
		// The visibility change is checked only after the main looper has run what showEditText
		// left for it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("ab");
		edit.setText("abc");
		// Two edits come before the first frame and nothing changes before the second frame, so
		// the engine must see one edit with the final text.
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		List<String> edited = Flow.engine().stream().filter(m -> m.startsWith("nativeOnTextEdited")).collect(Collectors.toList());
		assertEquals(List.of("nativeOnTextEdited(abc)"), edited);
		view.hideEditText();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, edit.getVisibility());
	}
}
