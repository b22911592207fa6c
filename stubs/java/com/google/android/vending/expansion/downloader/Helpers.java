// Stand-in for the Google Play expansion-file downloader's helpers: expansion file names, their
// presence and size in the app's obb folder, and the app's state_* text for the states it sends.
package com.google.android.vending.expansion.downloader;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	/** The app's obb folder: <external storage>/Android/obb/<package>. */
	public static String getSaveFilePath(Context c)
	{
		return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + c.getPackageName();
	}

	/** main|patch.<versionCode>.<package>.obb */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** True when the file is in the obb folder with the given size; a wrong-sized file is deleted if asked. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(getSaveFilePath(c), fileName);
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}

	/** The app's string resource state_<name> for a state that the stand-in service sends (state_unknown for others). */
	public static int getDownloaderStringResourceIDFromState(int state)
	{
		String name;
		switch (state) {
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST: name = "state_paused_by_request"; break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED: name = "state_failed_unlicensed"; break;
		default: name = "state_unknown"; break;
		}
		// The library has no context here; the app's resources are those of the running application.
		Context app = ActivityThread.currentApplication();
		return app.getResources().getIdentifier(name, "string", app.getPackageName());
	}
}
