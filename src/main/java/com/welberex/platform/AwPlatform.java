package com.welberex.platform;

import android.content.Context;

/**
 * The platform object MainActivity creates with the application context.
 */
public class AwPlatform {

    /**
     * Holding the application context, not an activity, keeps no activity alive.
     */
    private Context mContext = null;

    public AwPlatform(Context context) {
        mContext = context;
    }
}
