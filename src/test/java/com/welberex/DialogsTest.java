package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.widget.Toast;

import com.valnetec.analyse.CCAnalyse;
import com.valnetec.analyse.game.CCAccount;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Quit, rate the game, alerts and toasts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Flow.SCREEN)
public class DialogsTest {
	/**
	 * setup() runs the full create, start, resume and visible sequence before each test.
	 */
	final TreasuresOfMontezumaActivity game = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup().get();

	static AlertDialog shown() {
		// Dialogs are shown from posted tasks, so the main looper is idled before asking for the
		// latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void quitAsksThenLogsOutFinishesAndDestroysEngine() throws Exception {
		GameView view = Flow.loaded(game);
		CCAnalyse.setAccount(new CCAccount());
		view.terminateGame();
		AlertDialog ask = shown();
		assertEquals(game.getString(R.string.confirm_message), shadowOf(ask).getMessage().toString());
		// Pressing No must leave the activity running; the test then asks again to try Yes.
		Flow.click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());

		view.terminateGame();
		Flow.click(shown(), DialogInterface.BUTTON_POSITIVE);
		assertNull(CCAnalyse.getAccount());
		assertTrue(game.isFinishing());
		assertTrue(Flow.said("nativeOnDestroy()"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void rateChoiceReachesEngineAndYesOrNoChoiceOpensStore() {
		GameView view = (GameView) game.findViewById(R.id.GameView);
		String store = "market://details?id=" + game.getPackageName();
		// Choice 0, 1 and 2 map to positive, negative and neutral, and that index is what
		// nativeOnRated receives.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		for (int choice = 0; choice < 3; choice++) {
			view.ShowToRatingRequest(true);
			AlertDialog rate = shown();
			assertEquals(game.getString(R.string.rate_me_title), shadowOf(rate).getTitle().toString());
			Flow.click(rate, buttons[choice]);
			assertTrue(Flow.said("nativeOnRated(" + choice + ")"));
			Intent opened = shadowOf(game).getNextStartedActivity();
			// getNextStartedActivity removes the intent it returns. So only choice 0 (positive)
			// may have opened the store page, and the other two must leave nothing.
			assertEquals(choice == 0 ? store : null, opened == null ? null : opened.getDataString());
		}
		// With false no dialog is shown, and the store page is opened at once.
		view.ShowToRatingRequest(false);
		assertEquals(store, shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void alertShowsAndToastLastsItsTimeUntilHidden() {
		game.showAlert("Title", "Message");
		AlertDialog alert = shown();
		assertEquals("Title", shadowOf(alert).getTitle().toString());
		assertEquals("Message", shadowOf(alert).getMessage().toString());

		// This property makes the count-down timers tick on looper time, which the toast repeats
		// depend on.
		System.setProperty("robolectric.useRealCountDownTimer", "true");
		try {
			NativeCallsReciever.ToastShow("Long", 6, Gravity.CENTER);
			assertEquals("Long", ShadowToast.getTextOfLatestToast());
			assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			int shown = ShadowToast.shownToastCount();
			// A 6 s toast must be shown more than once within its first 3 s of looper time.
			assertTrue(shown > 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			// Once its time is over, no further toasts are shown.
			assertEquals(shown, ShadowToast.shownToastCount());

			NativeCallsReciever.ToastShow("Short", 0.5f, Gravity.CENTER);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			// A 0.5 s toast is shown exactly once.
			assertEquals(shown + 1, ShadowToast.shownToastCount());

			NativeCallsReciever.ToastShow("Hidden", 10, Gravity.CENTER);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			NativeCallsReciever.ToastHide();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			// The Hidden toasts are those after the Long toasts (count shown) and the one Short
			// toast; each must have been cancelled by ToastHide.
			List<Toast> hidden = shadowOf(game.getApplication()).getShownToasts().subList(shown + 1, ShadowToast.shownToastCount());
			assertTrue(hidden.size() > 1);
			for (Toast t : hidden)
				assertTrue(shadowOf(t).isCancelled());
		} finally {
			// The property is cleared in finally so other tests keep the default timer behaviour.
			System.clearProperty("robolectric.useRealCountDownTimer");
		}
	}
}
