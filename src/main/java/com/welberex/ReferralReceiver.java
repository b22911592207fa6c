/*
 * Stores the install referrer that arrives with the Play Store INSTALL_REFERRER broadcast in the
 * default shared preferences under "referrerValue". Referrer later reads it back from any context
 * that shares those preferences. Only a non-null, non-empty referrer is written, so a stored value
 * is never replaced with a blank one.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {
	static private final String REFERRER_KEY = "referrerValue";
	static private final String REFERRER_ID = "referrer";
	@Override
	public void onReceive(Context ctx, Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String action = intent.getAction();
				if (action.equals("com.android.vending.INSTALL_REFERRER")) {
					String referrer = extras.getString(REFERRER_ID);
					Log.i("ReferralReceiver::onReceive", "Referrer is <" + referrer + ">");
					if (referrer != null && referrer.length() != 0) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(ctx);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(REFERRER_KEY, referrer);
						// commit writes synchronously, so the value is saved before onReceive
						// returns.
						editor.commit();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String Referrer(Context c) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		// Yields "" until a referrer has been stored.
		return prefs.getString(REFERRER_KEY, "");
	}
}
