// Stand-in for the Google Play expansion-file downloader's helpers: expansion file names, their
// presence and size in the app's obb folder, and the app's state_* text for each download state.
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

	/** The app's string resource state_<name> for a download state (state_unknown for others). */
	public static int getDownloaderStringResourceIDFromState(int state)
	{
		String name;
		switch (state) {
		case IDownloaderClient.STATE_IDLE: name = "state_idle"; break;
		case IDownloaderClient.STATE_FETCHING_URL: name = "state_fetching_url"; break;
		case IDownloaderClient.STATE_CONNECTING: name = "state_connecting"; break;
		case IDownloaderClient.STATE_DOWNLOADING: name = "state_downloading"; break;
		case IDownloaderClient.STATE_COMPLETED: name = "state_completed"; break;
		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE: name = "state_paused_network_unavailable"; break;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST: name = "state_paused_by_request"; break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED: name = "state_paused_wifi_disabled"; break;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_NEED_WIFI: name = "state_paused_wifi_unavailable"; break;
		case IDownloaderClient.STATE_PAUSED_ROAMING: name = "state_paused_roaming"; break;
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE: name = "state_paused_network_setup_failure"; break;
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: name = "state_paused_sdcard_unavailable"; break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED: name = "state_failed_unlicensed"; break;
		case IDownloaderClient.STATE_FAILED_FETCHING_URL: name = "state_failed_fetching_url"; break;
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL: name = "state_failed_sdcard_full"; break;
		case IDownloaderClient.STATE_FAILED_CANCELED: name = "state_failed_cancelled"; break;
		case IDownloaderClient.STATE_FAILED: name = "state_failed"; break;
		default: name = "state_unknown"; break;
		}
		// The library has no context here; the app's resources are those of the running application.
		Context app = ActivityThread.currentApplication();
		return app.getResources().getIdentifier(name, "string", app.getPackageName());
	}
}
