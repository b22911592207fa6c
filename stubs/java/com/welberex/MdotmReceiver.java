// Stand-in for the MdotM ad network's install-tracking receiver: it only logs the referrer
// (tag "MdotmReceiver"); nothing is sent anywhere.
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MdotmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("MdotmReceiver", "referrer " + intent.getStringExtra("referrer"));
	}
}
