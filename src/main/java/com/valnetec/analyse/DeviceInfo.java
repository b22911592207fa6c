package com.valnetec.analyse;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device ids read through the context given to AppInfo.init.
 */
public final class DeviceInfo
{
  /**
   * The telephony device id; ANDROID_ID when there is none or it may not be read.
   */
  public static String getDeviceId()
  {
    Context localContext = AppInfo.getContext();
    String str = null;
    try
    {
      str = ((TelephonyManager)localContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
    catch (SecurityException localSecurityException)
    {
      Logger.logDebug("read device id failed " + localSecurityException.getMessage());
    }
    if ((str == null) || (str.length() == 0))
      str = Settings.Secure.getString(localContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    return str;
  }

  /**
   * The Wi-Fi MAC address, or "" when the Wi-Fi service gives none.
   */
  public static String getMacAddress()
  {
    WifiManager localWifiManager = (WifiManager)AppInfo.getContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo localWifiInfo = localWifiManager == null ? null : localWifiManager.getConnectionInfo();
    String str = localWifiInfo == null ? null : localWifiInfo.getMacAddress();
    return str == null ? "" : str;
  }
}
