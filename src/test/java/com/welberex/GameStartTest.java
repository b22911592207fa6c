package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.lorbevik.operators.client.IAPWrapper;
import com.lorbevik.operators.client.IAPXiaoMiWrapper;
import com.lorbevik.operators.constants.ConfigParams;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;
import com.welberex.montezumablitz.splash.ActivitySplashCyledor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

/** Splash, application and game activity start, GL ready, logos and loading. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Flow.SCREEN)
public class GameStartTest {

	/**
	 * idleFor moves the looper's clock forward and runs any task that falls due.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (String.valueOf(item.msg).contains(text) || (item.throwable != null && String.valueOf(item.throwable.getMessage()).contains(text)))
				return true;
		return false;
	}

	static ActivityController<TreasuresOfMontezumaActivity> game() {
		// Auto-rotation is turned off before the activity is built.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		return Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup();
	}

	@Test
	public void splashFadesThenStartsGame() {
		ActivitySplashCyledor splash = Robolectric.buildActivity(ActivitySplashCyledor.class).setup().get();
		Animation fade = splash.findViewById(com.welberex.montezumablitz.ck.mi.R.id.splash_img).getAnimation();
		// A 3000 ms fade repeated once in reverse runs 6000 ms, so idling 6500 ms passes its end.
		assertEquals(3000, fade.getDuration());
		assertEquals(1, fade.getRepeatCount());
		assertEquals(Animation.REVERSE, fade.getRepeatMode());
		idle(6500);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(TreasuresOfMontezumaActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void applicationInitialisesPlatformAndConfig() {
		assertTrue(logged("MiCommplatform", "Init"));
		ConfigParams config = ConfigParams.getInstance();
		// These config values are the ones the application set up before any activity starts.
		assertEquals("2882303761517000001", config.getAppId());
		assertEquals("mi", config.getChannelId());
		assertEquals("FLURRYKEY000000000", config.getFlurryKey());
		assertEquals("EDITON_NONE", config.getOpType());
		assertFalse(config.getMubaoCMGC());
		assertTrue(config.HasThreePay());
	}

	@Test
	public void gameActivityStarts() throws Exception {
		TreasuresOfMontezumaActivity activity = game().get();
		assertTrue(activity.findViewById(R.id.GameView) instanceof GameView);
		assertTrue(activity.findViewById(R.id.GameLayout).isShown());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(IAPWrapper.getInstance() instanceof IAPXiaoMiWrapper);
		// Waits, with background threads running, for a log line with the update URL.
		Flow.idleUntil(() -> logged("MLAndroid", "https://update.example"));
	}

	@Test
	public void glReadyChoosesTexturesAndResolutionAndPreparesData() {
		TreasuresOfMontezumaActivity activity = game().get();
		new GameRenderer((GameView) activity.findViewById(R.id.GameView)).onSurfaceCreated(StartGame.gl(), null);
		idle(0);
		PackFilesManager packs = AppData.GetPackFilesManager();
		// On the test GL driver the texture type is 2, named "pvr".
		assertEquals(2, packs.GetTexturesType());
		assertEquals("pvr", packs.GetTexturesName());
		GameView view = (GameView) activity.findViewById(R.id.GameView);
		view.setTextureCompressionType(4);
		// Setting compression type 4 makes the data pack name gain the "_dxt" suffix.
		assertEquals("data_dxt", view.getDataPackName("data"));
		// The 800dp by 480dp screen at mdpi is 800 by 480 pixels, which gives this resolution.
		assertEquals("800x480", packs.GetResolution());
		assertEquals(1, packs.GetPlatformType());
		assertTrue(new File(packs.GetDataFolder()).isDirectory());
	}

	@Test
	public void logosThenNativeInitAndLoadingScreen() throws Exception {
		TreasuresOfMontezumaActivity activity = game().get();
		GameView view = (GameView) activity.findViewById(R.id.GameView);
		GameRenderer renderer = new GameRenderer(view);
		renderer.onSurfaceCreated(StartGame.gl(), null);
		idle(0);
		view.Lock(); // keeps the engine loading until the loading screen has been seen
		activity.afterDownload();
		View logos = activity.findViewById(R.id.LogoLayoutInMain);
		View game = activity.findViewById(R.id.GameLayout);
		View loading = activity.findViewById(R.id.BlackBackground);
		assertTrue(logos.isShown());
		assertFalse(game.isShown());
		// After 7 s of looper time the logos must be gone and the game layout shown.
		idle(7000);
		assertFalse(logos.isShown());
		assertTrue(game.isShown());

		activity.launchLoadingScreen();
		assertTrue(loading.isShown());
		view.SetProgressValue(0.4);
		idle(0);
		// A progress value of 0.4 shows as 40 on the bar.
		assertEquals(40, ((ProgressBar) activity.findViewById(R.id.LogoProgressBarInMain)).getProgress());
		// StopLogos(true) hides the loading screen and brings back the game layout.
		view.StopLogos(true);
		idle(0);
		assertFalse(loading.isShown());
		assertTrue(game.isShown());

		view.Unlock();
		Flow.idleUntil(() -> Flow.said("nativeInit("));
		// The engine's log must name the data folder path.
		assertTrue(logged("engine", AppData.GetPackFilesManager().GetDataFolder()));
		assertTrue(new File(activity.getFilesDir(), activity.getString(R.string.app_name) + "/user").isDirectory());
		Flow.idleUntil(view::IsNativeInited);
		// The first frame after native init must call nativeInitGL.
		renderer.onDrawFrame(StartGame.gl());
		assertTrue(Flow.said("nativeInitGL()"));
	}

	@Test
	public void offlineReminderAfterStop() {
		ActivityController<TreasuresOfMontezumaActivity> controller = game();
		Context context = controller.get();
		controller.get().InitOfflineNotifications(24, "Come back", "The game waits");
		// The alarm is scheduled only once the activity has stopped, not at
		// InitOfflineNotifications.
		controller.pause().stop();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 24 hours repeat as 24 * 3600 * 1000 = 86400000 ms.
		assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("The game waits", intent.getStringExtra("message"));

		// The receiver is called by hand with the alarm's intent, since no alarm fires in the
		// test.
		new TimeNotification().onReceive(context, intent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("The game waits", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		ActivityInfo target = context.getPackageManager().resolveActivity(open, 0).activityInfo;
		// The notification's intent resolves to an entry whose target activity is the game
		// activity.
		assertEquals(TreasuresOfMontezumaActivity.class.getName(), target.targetActivity);
	}

	@Test
	public void copyToClipboard() {
		TreasuresOfMontezumaActivity activity = game().get();
		((GameView) activity.findViewById(R.id.GameView)).CopyToClipboard("text");
		idle(0);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	@Config(qualifiers = "w400dp-h240dp-land-mdpi")
	public void tooSmallScreenShowsWrongResolutionAndFinishes() {
		TreasuresOfMontezumaActivity activity = game().get();
		new GameRenderer((GameView) activity.findViewById(R.id.GameView)).onSurfaceCreated(StartGame.gl(), null);
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.wrong_resolution_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// Pressing the dialog's positive button must finish the activity.
		assertTrue(activity.isFinishing());
	}
}
