/*
 * Checks the intents that GameView and the game activity start for web links, sharing, an APK
 * install and wallpapers, taking them one by one from Robolectric's started-activity queue. The
 * wallpaper case writes a one-resource pack built by pack() into the pack manager's data folder.
 * It expects that resource to come back as an .apk file with the same bytes.
 */
package com.welberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** Links, sharing, installs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Flow.SCREEN)
public class LinksTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh activity and an
	 * empty intent queue.
	 */
	final TreasuresOfMontezumaActivity game = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup().get();

	Intent opened() {
		// Removes and returns the oldest started intent not yet taken, so each call matches the
		// next start in order.
		return shadowOf(game).getNextStartedActivity();
	}

	/** A resource pack holding one resource: magic, name, version, no restrictions, names, headers, data. */
	static byte[] pack(String name, byte[] data) {
		// The 100 spare bytes cover every fixed field: 34 bytes before the name, 4 after it and a
		// 20-byte header. The unused tail is cut off when the array is returned.
		ByteBuffer b = ByteBuffer.allocate(100 + name.length() + data.length).order(ByteOrder.LITTLE_ENDIAN);
		// The pack name is written as a length of 2 followed by "wp", then version 1 and zero
		// counts for both restriction lists.
		b.put("PACK".getBytes()).putInt(2).put("wp".getBytes()).putInt(1).putInt(0).putInt(0);
		// One name (length, then bytes), then a header count of 1.
		b.putInt(1).putInt(name.length()).put(name.getBytes()).putInt(1);
		// The header is five ints, so the data starts 20 bytes after its first field; for "wall1"
		// the header begins at 39 and the offset written is 59. The index and the other two fields
		// are 0.
		b.putInt(b.position() + 20).putInt(data.length).putInt(0).putInt(0).putInt(0).put(data);
		return Arrays.copyOf(b.array(), b.position());
	}

	@Test
	public void browserMailInstallerAndWallpaper() throws Exception {
		GameView view = (GameView) game.findViewById(R.id.GameView);
		String store = "market://details?id=" + game.getPackageName();
		// A plain web address is opened as-is with ACTION_VIEW.
		view.ShowBrowser("http://127.0.0.1/news", 7);
		Intent browser = opened();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/news", browser.getDataString());
		// The two URL constants are turned into store links: more games becomes a store search,
		// and rate me becomes this package's details page.
		game.ShowBrowser(MainActivity.URL_MORE_GAMES);
		assertEquals("market://search?q=welberex", opened().getDataString());
		game.ShowBrowser(MainActivity.URL_RATE_ME);
		assertEquals(store, opened().getDataString());

		view.OpenSendMessageWindow("Play it", "Subject");
		Intent chooser = opened();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The store link for this package is added to the message text after a line break.
		assertEquals("Play it\n" + store, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		File apk = new File(game.getFilesDir(), "other.apk");
		// Only the intent is checked here, so the APK file does not have to exist.
		view.InstallExternalApk(apk);
		Intent install = opened();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// FLAG_ACTIVITY_NEW_TASK is needed in the flags; other flags may also be set.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		byte[] wallpaper = DownloadTest.bytes(3000);
		// The wallpaper pack must be found under this name in the pack manager's data folder,
		// whose folders may not exist yet.
		File packFile = new File(AppData.GetPackFilesManager().GetDataFolder(), "dataWallpapers.afgpack");
		packFile.getParentFile().mkdirs();
		Files.write(packFile.toPath(), pack("wall1", wallpaper));
		view.UnpackAndInstallWallpaper("wall1");
		// The extracted file's path is the data of the started intent, and the file is named after
		// the resource plus .apk.
		File extracted = new File(opened().getData().getPath());
		assertEquals("wall1.apk", extracted.getName());
		assertArrayEquals(wallpaper, Files.readAllBytes(extracted.toPath()));
	}
}
