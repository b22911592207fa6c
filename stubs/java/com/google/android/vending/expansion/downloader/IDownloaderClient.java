// Stand-in for the Google Play expansion-file downloader's client interface: the download states
// and the callbacks the downloader service gives the activity that shows its progress.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient
{
	int STATE_COMPLETED = 5;
	int STATE_PAUSED_BY_REQUEST = 7;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 8;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 9;
	int STATE_FAILED_UNLICENSED = 15;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
