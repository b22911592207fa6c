/*
 * Saves the "referrer" extra of any broadcast this receiver gets into the default shared
 * preferences under the key "referrer", without checking the intent action. ReferralReceiver uses
 * a different preference key, so the two receivers never share a stored value.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {

    public static final String REFERRER = "referrer";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {

            Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.w("ReferrerReceiver", "Referrer Intent extras is null");
                return;
            }

            String referrerString = extras.getString(REFERRER);
            Log.w("ReferrerReceiver", "Referrer is:<" + referrerString + ">");
            // Only a missing extra is skipped; an empty string is still written.
            if (referrerString == null)
                return;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(REFERRER, referrerString);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
