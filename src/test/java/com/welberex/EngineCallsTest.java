package com.welberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelrovia.zge.AssetsFileDescriptorData;
import com.pelrovia.zge.IOProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the engine asks of NativeCallsReciever, IOProxy, GameView, MainActivity
 * and ProfileManager; the pack lookup order, the feature flags and the A/B segment they rest on.
 * NativeCallsReciever keeps the first activity of the JVM, so facts are set up on that one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EngineCallsTest {

	/** Starts a game activity (AppData gets a new pack manager) and gives the activity the engine talks to. */
	static MainActivity engineActivity() {
		// NativeCallsReciever keeps the first activity, so that one is returned, not the one just
		// built.
		Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup();
		return NativeCallsReciever.sm_activity;
	}

	/**
	 * Bytes are 'a', 'b', ..., so the first byte is 'a' and the file size equals length.
	 */
	static File write(String path, int length) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int i = 0; i < length; i++)
				out.write('a' + i);
		}
		return file;
	}

	@Test
	public void engineOpensAssetsAndPackDescriptors() throws Exception {
		MainActivity activity = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup().get();
		PackFilesManager packs = AppData.GetPackFilesManager();
		packs.SetUpAndCheckResolutions(activity);
		write(packs.GetDestinationFileName("data.afgpack"), 10);
		// A plain file gives offset 0 and its whole length; a missing pack gives null.
		AssetsFileDescriptorData data = (AssetsFileDescriptorData) NativeCallsReciever.GetAssetsFileDescriptorData("data.afgpack");
		assertEquals(0, data.Offset);
		assertEquals(10, data.Length);
		assertEquals('a', new FileInputStream(data.FD).read());
		assertNull(NativeCallsReciever.GetAssetsFileDescriptorData("dataMissing.afgpack"));

		IOProxy.setContext(activity);
		// 0x89 is the first byte of the PNG signature.
		assertEquals(0x89, IOProxy.openFile("images/android-logo-mask.png").read()); // a framework asset: the game ships none
		assertNull(IOProxy.openFile("missing.txt"));
	}

	@Test
	public void packLookupOrderAndFeatureFlags() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The first flag differs from the checked names only in case; the last has a leading
		// space.
		final String[] flags = { "Updatable_Resources", "obb_packs", " support_autorotate" };
		Resources base = app.getResources();
		// Every name resolves and every array is the flags, whatever the helper asks for.
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				return 1;
			}

			@Override
			public String[] getStringArray(int id) {
				return flags;
			}
		};
		SupportedFeaturesHelper.Init(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
		try {
			assertTrue(SupportedFeaturesHelper.isResourcesUpdatable()); // case is ignored
			assertTrue(SupportedFeaturesHelper.isOBBPacksSupported());
			assertFalse(SupportedFeaturesHelper.isAutorotateSupported()); // spaces are not trimmed
			PackFilesManager packs = new PackFilesManager();
			packs.Init(app);
			// Four sources: data folder (3 bytes), updatable folder (5), an absolute path (9) and
			// a zip entry in main.obb.
			File data = write(packs.GetDestinationFileName("p.afgpack"), 3);
			File updatable = write(packs.GetDestinationFilePathForUpdatableResources("p.afgpack"), 5);
			File absolute = write(app.getCacheDir() + "/abs/q.afgpack", 9);
			byte[] entry = "zipped!".getBytes("UTF-8");
			CRC32 crc = new CRC32();
			crc.update(entry);
			ZipEntry e = new ZipEntry("p.afgpack");
			// A stored entry needs size and CRC set before putNextEntry; its bytes stay raw, so a
			// descriptor can point into the zip.
			e.setMethod(ZipEntry.STORED);
			e.setSize(entry.length);
			e.setCrc(crc.getValue());
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packs.GetDestinationFileName("main.obb")))) {
				zip.putNextEntry(e);
				zip.write(entry);
			}

			// The data folder comes first; once it is gone the updatable folder, then the obb zip.
			assertEquals(3, packs.GetAssetFileDescriptor("p.afgpack", null).getLength());
			assertTrue(data.delete());
			assertEquals(5, packs.GetAssetFileDescriptor("p.afgpack", null).getLength());
			assertEquals(5, packs.GetAssetFileDescriptor(updatable.getPath(), null).getLength()); // an absolute path
			assertTrue(updatable.delete());
			AssetFileDescriptor zipped = packs.GetAssetFileDescriptor("p.afgpack", null);
			assertEquals(entry.length, zipped.getLength());
			FileInputStream in = new FileInputStream(zipped.getFileDescriptor());
			in.skip(zipped.getStartOffset());
			assertEquals('z', in.read());
			// the engine's updatable-folder path is looked up in the zip without its folder
			assertEquals(entry.length, packs.GetAssetFileDescriptor(updatable.getPath(), null).getLength());
			assertEquals(9, packs.GetAssetFileDescriptor(absolute.getPath(), null).getLength());
			// A name that exists only under an absolute path is not found by name alone.
			assertNull(packs.GetAssetFileDescriptor("q.afgpack", null)); // no assets shipped
		} finally {
			// Restores the real flags for later tests.
			SupportedFeaturesHelper.Init(app);
		}
	}

	@Test
	@Config(qualifiers = "+de-rDE")
	public void engineReadsDeviceAndAppFacts() throws Exception {
		MainActivity a = engineActivity();
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		TelephonyManager phone = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("3550");
		// An empty SIM country falls back to the network country; once set, the SIM country wins.
		shadowOf(phone).setSimCountryIso("");
		shadowOf(phone).setNetworkCountryIso("fr");
		ConnectivityManager net = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(AccountManager.get(a)).addAccount(new Account("player@example.com", "com.google"));
		AppData.GetPackFilesManager().SetUpGLExtensionsString(StartGame.GL_EXTENSIONS);

		assertEquals("a1b2", NativeCallsReciever.GetUDID());
		assertEquals("market://details?id=com.welberex.montezumablitz.ck.mi", NativeCallsReciever.MarketURL());
		assertEquals("fr", NativeCallsReciever.CountryIsoCode());
		shadowOf(phone).setSimCountryIso("it");
		assertEquals("it", NativeCallsReciever.CountryIsoCode());
		assertEquals("de", NativeCallsReciever.ActualLanguage());
		// The language follows the locale, but the pack language falls back when no pack for it
		// exists.
		assertEquals("en", AppData.GetPackFilesManager().GetSupportedLanguage()); // no German pack
		// Cut to int; relies on the clock not moving between the two reads.
		assertEquals((int) SystemClock.elapsedRealtime(), NativeCallsReciever.ActualUpTime());
		assertTrue(NativeCallsReciever.IsWifiConnected());
		assertEquals("player@example.com", NativeCallsReciever.GoogleUsername());
		assertEquals("1.0", NativeCallsReciever.GetAppVersion());
		assertEquals("1", NativeCallsReciever.GetAppVersionCode());
		assertTrue(NativeCallsReciever.GetDeviceUpdatableResourcesFolder()
				.endsWith("/android/data/com.welberex.montezumablitz.ck.mi/updatable_resources/"));
		assertEquals("http://localhost:8097/updates", NativeCallsReciever.GetRemoteUpdatableResourcesFolder());
		assertEquals("1", NativeCallsReciever.GetGivenBalanceGroupId());
		assertArrayEquals(new String[] { "http://localhost:8097/packs", "1.0", "pvrtc" }, NativeCallsReciever.DownloadManagerProperties());
		assertEquals("http://localhost:8097/services", NativeCallsReciever.GetWelberexServicesPath());
		assertEquals("1", NativeCallsReciever.GetWelberexServicesProtocolVersion());
		// The unique id joins device id and android id, "3550" + "a1b2" giving "3550a1b2".
		assertEquals("http://localhost:8097/profiles/3550a1b2.xml", NativeCallsReciever.GetProfileStorePath());
		assertEquals("UID:3550a1b2", a.GetUniqueId());
		assertEquals("EDITON_NONE", NativeCallsReciever.getOperatorType());
		assertTrue(NativeCallsReciever.isSoundOpened());
		assertTrue(NativeCallsReciever.isOnline());
		assertFalse(NativeCallsReciever.UseLocalDownloadableResources());
		assertFalse(NativeCallsReciever.HasExpansionPatch());
	}

	@Test
	public void abSegmentIsTheIdHashParity() {
		MainActivity a = engineActivity();
		// The last id has a negative hash yet gives 1; a plain % would give -1 there.
		String[] ids = { "y", "x", "device0" }; // unique ids whose hashes are even, odd, negative and odd
		int[] segments = { 0, 1, 1 };
		for (int i = 0; i < ids.length; i++) {
			Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, ids[i]);
			assertEquals(segments[i], a.GetABSegmentIdx());
		}
		assertTrue(a.GetUniqueIdHash() < 0);
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Test
	public void engineHttpDownloadAndGet() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ok", exchange -> reply(exchange, 200, "pack bytes"));
		server.createContext("/gone", exchange -> reply(exchange, 404, "not here"));
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("pack bytes", new String(NativeCallsReciever.HttpDownload(base + "/ok", 2000, 2000), "UTF-8"));
			// An error status makes HttpDownload return null, while HttpGet returns the error
			// body.
			assertNull(NativeCallsReciever.HttpDownload(base + "/gone", 2000, 2000));
			assertEquals("pack bytes", NativeCallsReciever.HttpGet(base + "/ok"));
			assertEquals("not here", NativeCallsReciever.HttpGet(base + "/gone"));
		} finally {
			server.stop(0);
		}
		// With the server gone, a failure gives an empty array and an empty string, not null.
		assertEquals(0, NativeCallsReciever.HttpDownload(base + "/ok", 2000, 2000).length);
		assertEquals("", NativeCallsReciever.HttpGet(base + "/ok"));
	}

	private static Bitmap png(byte[] bytes) {
		// Checks the PNG signature before decoding.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(bytes, 4));
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void engineImagesFromJpegAndText() {
		GameView view = (GameView) Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup().get().findViewById(R.id.GameView);
		Bitmap source = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// JPEG is lossy, so the pixel is checked against a threshold, not for equality.
		source.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Bitmap converted = png(NativeCallsReciever.ConvertJpegToPng(jpeg.toByteArray()));
		assertEquals(6, converted.getWidth());
		assertEquals(4, converted.getHeight());
		assertTrue(Color.blue(converted.getPixel(3, 2)) > 200);
		// Bytes that do not decode give null.
		assertNull(NativeCallsReciever.ConvertJpegToPng(new byte[] { 1, 2, 3 }));

		String text = "A line of text far too long for its box";
		// true keeps the text on one line of width 120; false wraps it to more than twice that
		// height.
		Bitmap line = png(view.GetImageFromText(text, "none", 20, 0, true, 120, 0, "#ff0000"));
		Bitmap wrapped = png(view.GetImageFromText(text, "none", 20, 0, false, 120, 0, "#ff0000"));
		assertEquals(120, line.getWidth());
		assertTrue(line.getHeight() < 40 && wrapped.getHeight() > 2 * line.getHeight());
		boolean red = false;
		for (int x = 0; x < line.getWidth(); x++)
			for (int y = 0; y < line.getHeight(); y++)
				red |= Color.alpha(line.getPixel(x, y)) > 128 && Color.red(line.getPixel(x, y)) > 200 && Color.green(line.getPixel(x, y)) < 60;
		assertTrue(red);
		// The mdpi qualifier gives 160 dpi.
		assertEquals(160, view.getScreenDPI());
	}

	@Test
	public void installReferrerIsStoredAndReturned() {
		Context context = engineActivity().getApplicationContext();
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop");
		// The manifest must route the install referrer broadcast to this receiver.
		assertEquals(InstallReferrerReceiver.class.getName(),
				context.getPackageManager().queryBroadcastReceivers(install, 0).get(0).activityInfo.name);
		// The referrer is stored under three keys in two preference files and logged.
		new InstallReferrerReceiver().onReceive(context, install);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals("utm_source=shop", context.getSharedPreferences(InstallReferrerReceiver.PREFS_FILE_NAME, 0).getString("INSTALL_REFERRER", null));
		assertEquals("utm_source=shop", prefs.getString("referrerValue", null));
		assertEquals("utm_source=shop", prefs.getString("referrer", null));
		assertTrue(ShadowLog.getLogsForTag("MdotmReceiver").stream().anyMatch(item -> item.msg.contains("utm_source=shop")));
		assertEquals("utm_source=shop", NativeCallsReciever.MarketReferrer());
	}

	@Test
	public void profileRatedFlagIsKeptPerProfile() {
		Context context = RuntimeEnvironment.getApplication();
		// Kept per profile; a null profile reads false even after being set true.
		ProfileManager.setIsRated("anna", context, true);
		ProfileManager.setIsRated(null, context, true);
		assertTrue(ProfileManager.getIsRated("anna", context));
		assertFalse(ProfileManager.getIsRated("bob", context));
		assertFalse(ProfileManager.getIsRated(null, context));
		ProfileManager.setIsRated("anna", context, false);
		assertFalse(ProfileManager.getIsRated("anna", context));
	}
}
