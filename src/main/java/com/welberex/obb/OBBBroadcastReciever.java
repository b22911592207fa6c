package com.welberex.obb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * The alarm receiver of OBBDownloaderService: starts the download service again if the expansion
 * files still need downloading.
 */
public class OBBBroadcastReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        // Like OBBSupportHelper: the download notification relaunches the launcher activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // A NameNotFoundException is printed, and this alarm then ends without starting a
            // download.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent,
                    OBBDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
