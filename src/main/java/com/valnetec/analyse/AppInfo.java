/*
 * Static holder for the analytics settings; every getter returns null until init runs, except
 * getPackageName, which returns an empty string until then.
 */
package com.valnetec.analyse;

import android.content.Context;

/**
 * The application's analytics ids and context, set once by CCAnalyse.init.
 */
public final class AppInfo
{
  private static Context context = null;
  private static String appId = null;
  private static String channelId = null;

  public static void init(Context context, String appId, String channelId)
  {
    // Storing the application context rather than the caller's keeps an activity from being held
    // by this static field.
    AppInfo.context = context.getApplicationContext();
    AppInfo.appId = appId;
    AppInfo.channelId = channelId;
  }

  public static Context getContext()
  {
    return context;
  }

  public static String getAppId()
  {
    return appId;
  }

  public static String getChannelId()
  {
    return channelId;
  }

  public static String getPackageName()
  {
    return context == null ? "" : context.getPackageName();
  }
}
