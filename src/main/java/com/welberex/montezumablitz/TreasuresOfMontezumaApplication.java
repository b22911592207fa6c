/*
 * Sets up the application by initializing the game-center SDK with app info, loading the package's
 * manifest metadata into the shared configuration, and then logging device identifiers. A missing
 * package entry is only printed, which leaves the configuration uninitialized.
 */
package com.welberex.montezumablitz;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welberex.GameApp;
import com.lorbevik.operators.constants.ConfigParams;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;

public class TreasuresOfMontezumaApplication extends GameApp
{
    public static MiAppInfo appInfo;
	@Override
	public void onCreate()
	{
		super.onCreate();

        appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");
        appInfo.setAppType(MiAppType.offline);
        MiCommplatform.Init(this, appInfo);

        try
		{
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			// The configuration is filled here at application start, before any activity reads the
			// app id, keys or operator type from it.
			ConfigParams.getInstance().init(applicationInfo);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		printDeviceInfo();
	}

	private void printDeviceInfo()
	{
		try {
			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Prefixing "" turns a null id into the text "null"; any exception, such as a
			// SecurityException when the phone permission is missing, is swallowed so that logging
			// never stops startup.
			String deviceId = "" + tm.getDeviceId();
			String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			Log.v("DEVICE", "Device id " + deviceId + " androidId " + androidId);
		} catch (Exception e) {}
	}
}
