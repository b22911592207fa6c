/*
 * Holds one app-wide PackFilesManager. GetPackFilesManager returns null until Init runs, and each
 * Init replaces the manager.
 */
package com.welberex;

import android.content.Context;

public class AppData {
    private static PackFilesManager mPackFilesManager = null;

    public static void Init(Context context) {
        mPackFilesManager = new PackFilesManager();
        mPackFilesManager.Init(context);
    }

    public static PackFilesManager GetPackFilesManager() {
        return mPackFilesManager;
    }
}
