/*
 * Writes to the Android log under three fixed tags. Debug output appears only after
 * setDebug(true), while info and error are on by default.
 */
package com.valnetec.analyse;

import android.util.Log;

public final class Logger
{
	private static boolean debugEnabled = false;
	private static boolean logEnabled = true;

	public static void setDebug(boolean enabled)
	{
		debugEnabled = enabled;
	}

	public static void logInfo(String msg)
	{
		if (logEnabled)
			Log.i("AppAnalyse", msg);
	}

	public static void logDebug(String msg)
	{
		if ((debugEnabled) && (logEnabled))
			Log.d("AppAnalyseDebug", msg);
	}

	public static void logError(String msg)
	{
		if (logEnabled)
			Log.e("AppAnalyseError", msg);
	}
}
