/*
 * Reads the properties asset from the activity's assets and merges its keys into the JVM-wide
 * system properties, replacing any keys that have the same name. A missing or unreadable asset
 * only logs a warning.
 */
package com.welberex.properties;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the app's properties asset, when the app ships one, into the system properties.
 */
public class WelberexProperties {

    private static final String LOG_TAG = "WelberexProperties";
    private static final String PROPERTIES_ASSET = "welberex.properties";

    public static void loadProperties(Activity activity) {
        InputStream in = null;
        try {
            in = activity.getAssets().open(PROPERTIES_ASSET);
            System.getProperties().load(in);
        } catch (IOException e) {
            Log.w(LOG_TAG, "No properties loaded: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    // Close errors are swallowed so they cannot hide what the load did.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
