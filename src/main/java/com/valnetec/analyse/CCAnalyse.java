/*
 * Static entry point that configures AppInfo once per process and hands out shared tracker
 * instances. Ids come either from manifest meta-data or from the caller. The Activity overloads
 * also record a resume immediately, but the Context overload does not. Lifecycle calls are ignored
 * until init succeeds, and the activity tracker and event tracker are separate objects, each
 * created on first use.
 */
package com.valnetec.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnetec.analyse.api.AnalyseTrackerApi;
import com.valnetec.analyse.game.CCAccount;

public final class CCAnalyse
{
	private static AnalyseTrackerApi analyseTracker = null;
	private static AnalyseTrackerApi activityTracker = null;
	private static boolean initialized = false;
	private static CCAccount account = null;

	public static boolean isInitialized()
	{
		return initialized;
	}

	public static void init(Activity activity)
	{
		String appId = readMetaData(activity, "coco_aid");
		String channelId = readMetaData(activity, "coco_cid");
		// Only the app id is required; an empty channel id is passed on as "". A missing key also
		// counts as empty because readMetaData returns "".
		if (appId.length() == 0)
			Logger.logError("init CCAnalyse failed, coco_id must be defined in AndroidManifest.xml");
		else
		{
			init(activity, appId, channelId);
		}
	}

	public static void init(Activity activity, String appId, String channelId)
	{
		// Second and later calls are logged and ignored, so the ids from the first call win.
		if (initialized)
			Logger.logError("App Analyse alread init");
		else
		{
			AppInfo.init(activity, appId, channelId);
			initialized = true;
			// Records a resume for the initializing activity right away; initialized must already
			// be true because onActivityResume checks it.
			onActivityResume(activity);
		}
	}

	/**
	 * Context variant: no resume is recorded here.
	 */
	public static void init(Context context, String appId, String channelId)
	{
		if (initialized)
			Logger.logError("App Analyse alread init");
		else
		{
			AppInfo.init(context, appId, channelId);
			initialized = true;
		}
	}

	public static void onActivityResume(Activity activity)
	{
		// Calls made before init are silently dropped.
		if (initialized)
			getActivityTracker().onResume();
	}

	public static void onActivityPause(Activity activity)
	{
		if (initialized)
			getActivityTracker().onPause();
	}

	public static AnalyseTrackerApi getActivityTracker()
	{
		// Created on the first call and reused afterwards.
		if (activityTracker == null)
			activityTracker = new AnalyseTracker();
		return activityTracker;
	}

	public static AnalyseTrackerApi getEventTracker()
	{
		if (analyseTracker == null)
			analyseTracker = new DefaultEventTracker();
		return analyseTracker;
	}

	/**
	 * Returns "" when the package is not found, there is no meta-data or the key is absent. Other
	 * values go through toString, so an integer 123 becomes "123".
	 */
	public static String readMetaData(Context context, String key)
	{
		PackageManager packageManager = context.getPackageManager();
		String value = "";
		Object rawValue;
		try
		{
			// Without GET_META_DATA, metaData is not filled.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if ((appInfo != null) && (appInfo.metaData != null))
				rawValue = appInfo.metaData.get(key);
			else
				rawValue = null;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return value;
		}
		if (rawValue == null)
			value = "";
		else
			value = rawValue.toString();
		return value;
	}

	public static void setAccount(CCAccount account)
	{
		CCAnalyse.account = account;
	}

	public static CCAccount getAccount()
	{
		return account;
	}
}
