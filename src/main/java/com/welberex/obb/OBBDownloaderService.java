/*
 * Supplies the expansion-file downloader library's DownloaderService with the values it requests:
 * a salt, the app's public key read through PublicKeyExtractor, and the name of the receiver class
 * for its alarms, logging a warning on each request.
 */
package com.welberex.obb;

import android.util.Log;

import com.welberex.PublicKeyExtractor;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class OBBDownloaderService extends DownloaderService {
    // The SALT consists of 20 bytes
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0 };

    @Override
    public byte[] getSALT() {
        Log.w("OBBDownloaderService", "Get salt");
        return SALT;
    }

    @Override
    public String getPublicKey() {
        Log.w("OBBDownloaderService", "Get public key");
        return PublicKeyExtractor.getPublicKey(this);
    }

    @Override
    public String getAlarmReceiverClassName() {
        Log.w("OBBDownloaderService", "Get alarm reciever class name");
        // The library uses this name to target the alarms it schedules for resuming downloads.
        return OBBBroadcastReciever.class.getName();
    }
}
