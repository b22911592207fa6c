package com.valnetec.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnetec.analyse.api.AnalyseTrackerApi;
import com.valnetec.analyse.game.CCAccount;

/**
 * Static entry point. Initialisation happens once per process, and later init calls only log an
 * error.
 */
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

	public static void init(Activity paramActivity)
	{
		// readMetaData returns "" for an absent key, so the length check covers a missing
		// coco_aid. coco_cid may be empty.
		String str1 = readMetaData(paramActivity, "coco_aid");
		String str2 = readMetaData(paramActivity, "coco_cid");
		if (str1.length() == 0)
			Logger.logError("init CCAnalyse failed, coco_id must be defined in AndroidManifest.xml");
		else
		{
			init(paramActivity, str1, str2);
		}
	}

	public static void init(Activity paramActivity, String paramString1, String paramString2)
	{
		if (initialized)
			Logger.logError("App Analyse alread init");
		else
		{
			// AppInfo is set before initialized turns true. This Activity variant then records the
			// first resume.
			AppInfo.init(paramActivity, paramString1, paramString2);
			initialized = true;
			onActivityResume(paramActivity);
		}
	}

	/**
	 * No resume event is sent here, so the caller must call onActivityResume and onActivityPause.
	 */
	public static void init(Context paramContext, String paramString1, String paramString2)
	{
		if (initialized)
			Logger.logError("App Analyse alread init");
		else
		{
			AppInfo.init(paramContext, paramString1, paramString2);
			initialized = true;
		}
	}

	/**
	 * Calls made before init are silently ignored.
	 */
	public static void onActivityResume(Activity paramActivity)
	{
		if (initialized)
			getActivityTracker().onResume();
	}

	public static void onActivityPause(Activity paramActivity)
	{
		if (initialized)
			getActivityTracker().onPause();
	}

	/**
	 * Created lazily without locking.
	 */
	public static AnalyseTrackerApi getActivityTracker()
	{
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

	public static String readMetaData(Context paramContext, String paramString)
	{
		PackageManager localPackageManager = paramContext.getPackageManager();
		String str = "";
		Object localObject;
		try
		{
			// 128 is PackageManager.GET_META_DATA; without it metaData is not filled.
			ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(paramContext.getPackageName(), 128);
			if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null))
				localObject = localApplicationInfo.metaData.get(paramString);
			else
				localObject = null;
		}
		catch (PackageManager.NameNotFoundException localNameNotFoundException)
		{
			return str;
		}
		// Non-string values are returned through toString, so an integer 123 becomes "123".
		if (localObject == null)
			str = "";
		else
			str = localObject.toString();
		return str;
	}

	public static void setAccount(CCAccount paramCCAccount)
	{
		account = paramCCAccount;
	}

	public static CCAccount getAccount()
	{
		return account;
	}
}
