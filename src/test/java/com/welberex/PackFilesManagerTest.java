/*
 * Checks PackFilesManager's rules using a plain Activity. It covers which resolution entry a
 * screen size picks, which texture type a GL extension string picks, which pack URLs still need
 * downloading for this resolution, texture type and language, and which folders a data clean-up
 * deletes. screen() changes the display size and idles the looper before Init, so each new manager
 * reads the new size.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.time.Duration;

/** The rules of the data check: resolution choice, texture type, which pack files are needed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Flow.SCREEN)
public class PackFilesManagerTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	PackFilesManager screen(int width, int height) {
		Display display = ShadowDisplay.getDefaultDisplay();
		shadowOf(display).setWidth(width);
		shadowOf(display).setHeight(height);
		// Lets the display change take effect before Init reads the display.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PackFilesManager packs = new PackFilesManager();
		packs.Init(activity);
		return packs;
	}

	@Test
	public void resolutionChosenFromResolutionsArray() {
		// screen, then the chosen entry: an exact size, one the other way round, an unlisted size falls to the last entry
		int[][] cases = { { 480, 320, 0 }, { 480, 800, 1 }, { 960, 540, 3 } };
		// Indexed by platform type. 480x800 is portrait and still picks 800x480 at index 1.
		// 960x540 matches no entry and falls to the last one, 1280x800 at index 3.
		String[] chosen = { "480x320", "800x480", "1024x600", "1280x800" };
		for (int[] c : cases) {
			PackFilesManager packs = screen(c[0], c[1]);
			assertTrue(packs.SetUpAndCheckResolutions(activity));
			assertEquals(c[2], packs.GetPlatformType());
			assertEquals(chosen[c[2]], packs.GetResolution());
			assertEquals(chosen[c[2]], packs.GetDataResolution());
			// The display string always puts the longer side first: 480x800 is reported as
			// "800x480".
			assertEquals(Math.max(c[0], c[1]) + "x" + Math.min(c[0], c[1]), packs.GetDisplayResolutionString());
			// The resource size is the chosen entry itself, not the screen size.
			Point size = packs.GetPlatformResourceSize();
			assertEquals(chosen[c[2]], size.x + "x" + size.y);
		}
	}

	@Test
	public void textureTypeFromExtensions() {
		String etc = "GL_OES_compressed_ETC1_RGB8_texture", pvr = "GL_IMG_texture_compression_pvrtc";
		String atc = "GL_AMD_compressed_ATC_texture", dxt = "GL_EXT_texture_compression_s3tc";
		// extensions, type, textures name: ETC is kept only until a later type; the first type above it wins
		String[][] cases = { { "", "0", "uni" }, { "GL_OES_depth24 " + etc, "1", "uni" }, { etc + " " + pvr, "2", "pvr" },
				{ pvr + " " + etc, "2", "pvr" }, { atc, "3", "atc" }, { dxt + " " + pvr, "4", "dxt" } };
		// One manager is reused for every case, and each assertion's message is the extension
		// string, so a failure names its case.
		PackFilesManager packs = new PackFilesManager();
		for (String[] c : cases) {
			packs.SetUpGLExtensionsString(c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), packs.GetTexturesType());
			assertEquals(c[0], c[2], packs.GetTexturesName());
		}
	}

	@Test
	public void needFileOnlyForMissingPacksOfThisResolutionAndLanguage() throws Exception {
		PackFilesManager packs = screen(800, 480);
		// ETC1 plus PVRTC gives texture type pvr, which matches the pvr folder in the URLs below.
		packs.SetUpGLExtensionsString(StartGame.GL_EXTENSIONS);
		packs.SetUpAndCheckResolutions(activity);
		// A URL for this screen's resolution and this texture type.
		String here = "http://localhost:8097/packs/800x480/pvr/";
		assertTrue(packs.IsNeedFile(here + "data.afgpack"));
		// A pack with no resolution folder in its path is needed too.
		assertTrue(packs.IsNeedFile("http://localhost:8097/packs/dataAudio.afgpack"));
		assertFalse(packs.IsNeedFile("http://localhost:8097/packs/1024x600/pvr/data.afgpack"));
		assertTrue(packs.IsNeedFile(here + "localization.en.afgpack"));
		// Only the localization for the device language, English here, is needed; the German one
		// is not.
		assertFalse(packs.IsNeedFile(here + "localization.de.afgpack"));
		// A .mp4 with a de suffix is still needed, so the language rule drops only the
		// localization pack in these cases.
		assertTrue(packs.IsNeedFile(here + "intro.de.mp4"));

		// A file at the destination, even an empty one, marks that pack as present.
		File present = new File(packs.GetDestinationFileName("data.afgpack"));
		present.getParentFile().mkdirs();
		present.createNewFile();
		assertFalse(packs.IsNeedFile(here + "data.afgpack"));
		assertFalse(packs.CheckIfNeedToDownloadAnyPackFile(new String[] { here + "data.afgpack" }));
		// True as soon as one listed pack is missing: data.afgpack exists but dataUi.afgpack does
		// not.
		assertTrue(packs.CheckIfNeedToDownloadAnyPackFile(new String[] { here + "data.afgpack", here + "dataUi.afgpack" }));
	}

	@Test
	public void cleanUpRemovesOnlyVersionFolders() throws Exception {
		PackFilesManager packs = screen(800, 480);
		// The data root is android/data/ plus the lower-cased package name, under external
		// storage.
		File root = new File(android.os.Environment.getExternalStorageDirectory(), "android/data/" + activity.getPackageName().toLowerCase());
		// Each folder holds a subfolder, so removing one has to remove its contents too.
		for (String name : new String[] { "1.2", "1.01", "files" })
			new File(root, name + "/x").mkdirs();
		new File(root, ".nomedia").createNewFile();
		// Only 1.2 goes: 1.01 stays even though its name has the same digit-dot form, and the
		// files folder and .nomedia are left alone.
		packs.CleanUpDataDirectory();
		assertFalse(new File(root, "1.2").exists());
		for (String name : new String[] { "1.01", "files", ".nomedia" })
			assertTrue(name, new File(root, name).exists());
	}
}
