package com.valnetec.analyse;

import android.util.Log;

/**
 * Debug output is off until setDebug(true) is called. Info and error output depend only on
 * logEnabled, which nothing here clears.
 */
public final class Logger
{
	private static boolean debugEnabled = false;
	private static boolean logEnabled = true;

	public static void setDebug(boolean paramBoolean)
	{
		debugEnabled = paramBoolean;
	}

	public static void logInfo(String paramString)
	{
		if (logEnabled)
			Log.i("AppAnalyse", paramString);
	}

	public static void logDebug(String paramString)
	{
		if ((debugEnabled) && (logEnabled))
			Log.d("AppAnalyseDebug", paramString);
	}

	public static void logError(String paramString)
	{
		if (logEnabled)
			Log.e("AppAnalyseError", paramString);
	}
}
