// Stand-in for the Facebook sign-in helper (the Facebook SDK cannot be had here): it only logs
// the activity lifecycle calls it is given, tag "FacebookSC".
package com.welberex.socialconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FacebookSC
{
	private static final String TAG = "FacebookSC";

	public FacebookSC(Activity activity)
	{
		Log.i(TAG, "created for " + activity.getClass().getName());
	}

	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
	}

	public void onStart()
	{
		Log.i(TAG, "onStart");
	}

	public void onStop()
	{
		Log.i(TAG, "onStop");
	}

	public void onSaveInstanceState(Bundle outState)
	{
		Log.i(TAG, "onSaveInstanceState");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
