/*
 * Drives the GameView of a created TreasuresOfMontezumaActivity through the purchase, restore and
 * redeem-code flows. Results are read from log lines tagged engine, MiCommplatform and
 * AppAnalyseDebug, and from toasts and alert dialogs. Restore reaches a loopback server because
 * http.proxyHost and http.proxyPort are pointed at it; redeem reaches it through the
 * coco_redeem_url meta-data. The proxy properties, IAPWrapper.instance, the pay switch and the
 * analytics debug flag are all shared state, and each is put back after use so one test cannot
 * leak into the next.
 */
package com.lorbevik.operators.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.valnetec.analyse.ExecuteThreadHolder;
import com.welberex.GameView;
import com.welberex.NativeCallsReciever;
import com.welberex.R;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Purchase, restore, redeem code, operator wrapper. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
	static final String HINT = "tomhamster_hint_bonus", BOMB = "tomhamster_dynamite_bonus";
	final TreasuresOfMontezumaActivity game = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).create().get();
	final GameView view = (GameView) game.findViewById(R.id.GameView);
	/**
	 * The proxy settings as they were before the test; stop restores them, and null means the
	 * setting was unset.
	 */
	final String[] proxy = {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
	HttpServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
		// stop also runs part-way through tests, to swap one server for another.
		proxy("http.proxyHost", proxy[0]);
		proxy("http.proxyPort", proxy[1]);
	}

	static void proxy(String key, String value) {
		// setProperty rejects a null value, so an unset setting is cleared instead.
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	/** A loopback server answering each request's query (GET) or body (POST) with answer. */
	String serve(Function<String, String> answer) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A GET is answered from its query string, and a POST from its raw body.
			String in = ex.getRequestMethod().equals("GET") ? ex.getRequestURI().getQuery()
					: new String(ex.getRequestBody().readAllBytes());
			byte[] out = answer.apply(in).getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds, running main-looper work each round.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static boolean logged(String tag, String start, String part) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start) && l.msg.contains(part));
	}

	static String alert() {
		// Idles first so that a dialog posted to the main looper exists before its message is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Whether the analytics SDK (debug log on) has stored an event of that name for the current order. */
	static boolean charge(String name) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The latch counts down in a task posted to the SDK's handler; a handler runs its tasks in
		// order, so once that task runs, event-storing work posted before it has run too.
		ExecuteThreadHolder.getHandler().post(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Only events that carry the current order id count, so an earlier order's events cannot
		// satisfy the check.
		String order = IAPWrapper._activity.getCurOrderId();
		return ShadowLog.getLogsForTag("AppAnalyseDebug").stream()
				.anyMatch(l -> l.msg.startsWith("store event") && l.msg.contains("\"" + name + "\"") && l.msg.contains(order));
	}

	@Test
	public void purchaseLogsInThenPaysAndTellsEngineAndAnalytics() throws Exception {
		IAPWrapper kept = IAPWrapper.getInstance();
		// A new wrapper starts out not logged in; the kept one is put back in finally.
		IAPWrapper.instance = new IAPXiaoMiWrapper(); // not logged in yet
		// With debug on, the SDK logs "store event" lines, which charge searches.
		com.valnetec.analyse.Logger.setDebug(true);
		try {
			// The first request only logs in.
			view.RequestPurchase(HINT);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(logged("MiCommplatform", "miLogin", ""));
			assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

			ShadowLog.clear();
			view.RequestPurchase(HINT);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(logged("MiCommplatform", "miUniPayOffline", ""));
			// Pays fail until setPays(true), so the engine gets an error and analytics records a
			// failed charge.
			assertTrue(logged("engine", "nativeOnProductError(", "Error"));
			assertTrue(charge("cc_charge_failed"));

			MiCommplatform.setPays(true);
			view.RequestPurchase(HINT);
			shadowOf(Looper.getMainLooper()).idle();
			// The logged call shows the product id followed by quantity 1.
			assertTrue(logged("engine", "nativeOnProductPurchased(", HINT + ", 1"));
			assertTrue(charge("cc_charge_success"));
		} finally {
			MiCommplatform.setPays(false);
			com.valnetec.analyse.Logger.setDebug(false);
			IAPWrapper.instance = kept;
		}
	}

	/** The restore server signs ustatus over the path, appid and uid it was sent, as restoreIAPData checks. */
	void restoreServer(String ustatus, String badSign) throws Exception {
		String at = serve(q -> {
			java.util.Map<String, String> p = new java.util.HashMap<>();
			for (String kv : q.split("&"))
				p.put(kv.substring(kv.lastIndexOf('/', kv.indexOf('=')) + 1, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			String path = p.get("path"), appid = p.get("appid");
			// The sign is the first 8 hex characters of the MD5 of the appid, path, uid and
			// ustatus fields joined with '|', with the MD5 of path followed by appid at the end.
			String sign = IAPUtil.encodeMD5String("appid:" + appid + "|path:" + path + "|uid:" + p.get("uid") + "|ustatus:"
					+ ustatus + "|" + IAPUtil.encodeMD5String(path + appid)).substring(0, 8);
			return "{\"status\":\"ok\",\"data\":{\"ustatus\":" + org.json.JSONObject.quote(ustatus)
					+ ",\"sign\":\"" + (badSign == null ? sign : badSign) + "\"}}";
		});
		// Pointing the HTTP proxy at this server makes the restore request arrive here.
		proxy("http.proxyHost", at.split(":")[0]);
		proxy("http.proxyPort", at.split(":")[1]);
	}

	@Test
	public void restoreHandsEachSignedItemToEngine() throws Exception {
		restoreServer("[\"" + HINT + "\",\"" + BOMB + "\"]", null);
		assertTrue(view.RestorePurchase());
		assertEquals("恢复物品成功！", alert());
		assertTrue(logged("engine", "nativeOnProductPurchased(", HINT + ", 1"));
		assertTrue(logged("engine", "nativeOnProductPurchased(", BOMB + ", 1"));

		// Called by hand to stop the first server and reset the proxy before a second server
		// starts.
		stop();
		ShadowLog.clear();
		// An empty list still counts as success, yet nothing reaches the engine.
		restoreServer("[]", null);
		// Reset so that alert reads the new dialog rather than the previous one.
		ShadowAlertDialog.reset();
		assertTrue(view.RestorePurchase());
		assertEquals("恢复物品成功！", alert());
		assertFalse(logged("engine", "nativeOnProductPurchased(", ""));
	}

	@Test
	public void restoreFailsOnBadSignEmptyListOrNoNetwork() throws Exception {
		// A wrong sign fails the check, so nothing is restored.
		restoreServer("[\"" + HINT + "\"]", "00000000");
		view.RestorePurchase();
		assertEquals("没有恢复物品！", alert());
		stop();
		restoreServer("", null);
		ShadowAlertDialog.reset();
		view.RestorePurchase();
		assertEquals("没有恢复物品！", alert());
		assertFalse(logged("engine", "nativeOnProductPurchased(", ""));

		// With no active network, the restore fails with the no-network message.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view.RestorePurchase();
		assertEquals("无网络连接,请检查网络设置", alert());
	}

	AlertDialog askCode(String typed) {
		NativeCallsReciever.redeemWithCode();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The code field is the first child of the dialog's view.
		EditText code = (EditText) ((ViewGroup) shadowOf(ask).getView()).getChildAt(0);
		code.setText(typed);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ask;
	}

	@Test
	public void redeemCodeGivesItemOrFailureAlert() throws Exception {
		String at = serve(body -> body.contains("code=AB12CD34&") ? "{\"status\":\"ok\",\"data\":{\"id\":108}}" : "{\"status\":\"error\"}");
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData.putString("coco_redeem_url", "http://" + at + "/redeem");
		// The code is typed in lower case with two extra characters, yet the server only answers
		// ok to "code=AB12CD34&", so the typed code is upper-cased and cut to eight characters
		// before it is sent.
		AlertDialog ask = askCode("ab12cd34zz");
		assertEquals("请输入八位兑换码", shadowOf(ask).getTitle().toString());
		// The server's item id 108 comes out as the HINT product, as the engine log then shows.
		await(() -> "兑换成功：提示道具".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(logged("engine", "nativeOnProductPurchased(", HINT + ", 1"));

		ShadowLog.clear();
		askCode("ZZ99ZZ99");
		// The failure alert comes from the server's error status, and nothing reaches the engine.
		await(() -> alert().startsWith("兑换失败"));
		assertFalse(logged("engine", "nativeOnProductPurchased(", ""));
	}

	@Test
	public void xiaomiWrapperLeavesQuitToTheGame() {
		// The game's own confirm message shows, not a quit screen from the wrapper.
		NativeCallsReciever.exitGameWithOperators();
		assertEquals(game.getString(R.string.confirm_message), alert());
	}
}
