// Stand-in for the Xiaomi game-center SDK's platform entry point (sign-in and offline payment).
// Sign-in always succeeds (code 0) with an account; a payment answers unpaid with a non-zero
// failure code unless a test has called setPays(true).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

public class MiCommplatform
{
	private static final String TAG = "MiCommplatform";
	/** Non-zero result given to an unpaid payment. */
	public static final int PAY_FAILED = -18003;

	private static final MiCommplatform sInstance = new MiCommplatform();
	private static volatile boolean sPays = false;

	public static void Init(Context context, MiAppInfo appInfo)
	{
		Log.i(TAG, "Init " + appInfo);
	}

	public static MiCommplatform getInstance()
	{
		return sInstance;
	}

	/** For tests: make the following payments succeed (true) or fail (false, the default). */
	public static void setPays(boolean pays)
	{
		sPays = pays;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener)
	{
		Log.i(TAG, "miLogin");
		// Answers before returning, with code 0 and an empty account; the real SDK answers later,
		// after its sign-in screen.
		listener.finishLoginProcess(0, new MiAccountInfo());
	}

	public void miUniPayOffline(Activity activity, MiBuyInfoOffline buyInfo, OnPayProcessListener listener)
	{
		int result = sPays ? 0 : PAY_FAILED;
		Log.i(TAG, "miUniPayOffline " + buyInfo + " result " + result);
		listener.finishPayProcess(result);
	}
}
