// Stand-in for the Flurry analytics agent: each call is logged (tag "FlurryAgent") so that tests
// can check what reached it; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private FlurryAgent()
	{
	}

	private static void record(String call)
	{
		// Only logs; the real agent sends its events to the Flurry service.
		Log.i(TAG, call);
	}

	public static void onStartSession(Context context, String apiKey)
	{
		record("onStartSession " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		record("onEndSession");
	}

	public static void setUserId(String userId)
	{
		record("setUserId " + userId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		record("logEvent " + eventId + " " + parameters);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		record("logEvent " + eventId + " " + parameters + " timed=" + timed);
	}

	public static void endTimedEvent(String eventId)
	{
		record("endTimedEvent " + eventId);
	}
}
