// Stand-in for the Google Play expansion-file downloader's progress report (bytes done of total).
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
}
