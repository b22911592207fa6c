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
    // AppInfo.init must have run first, because the context is null before that.
    Context context = AppInfo.getContext();
    String deviceId = null;
    // Reading the device id needs the phone-state permission. Without it the SecurityException is
    // logged and ANDROID_ID is used.
    try
    {
      deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
    catch (SecurityException e)
    {
      Logger.logDebug("read device id failed " + e.getMessage());
    }
    if ((deviceId == null) || (deviceId.length() == 0))
      deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return deviceId;
  }

  /**
   * The Wi-Fi MAC address, or "" when the Wi-Fi service gives none.
   */
  public static String getMacAddress()
  {
    WifiManager wifiManager = (WifiManager)AppInfo.getContext().getSystemService(Context.WIFI_SERVICE);
    // Each step may give null, and any null ends in "".
    WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
    String macAddress = wifiInfo == null ? null : wifiInfo.getMacAddress();
    return macAddress == null ? "" : macAddress;
  }
}
