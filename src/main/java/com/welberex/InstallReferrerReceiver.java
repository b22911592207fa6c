/*
 * Handles the install-referrer broadcast: it saves the intent's "referrer" extra to private
 * SharedPreferences under INSTALL_REFERRER, then passes the same context and intent to three other
 * receivers in a fixed order.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class InstallReferrerReceiver extends BroadcastReceiver
{	
	public static final String PREFS_FILE_NAME="InstallReferrerFile";
	
	void TapticaOnReceive(Context context, Intent intent)
	{
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
                
        Bundle extras = intent.getExtras();
        String referrer = extras.getString("referrer");
        editor.putString("INSTALL_REFERRER", referrer);
        // commit writes synchronously, so the value is stored before the other receivers run.
        editor.commit();
	}
	
	@Override
    public void onReceive(Context context, Intent intent) 
	{
		TapticaOnReceive(context, intent);
		new ReferralReceiver().onReceive(context, intent);
		new ReferrerReceiver().onReceive(context, intent);
		new MdotmReceiver().onReceive(context, intent);
    }
}
