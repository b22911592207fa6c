// Stand-in for the Xiaomi game-center SDK's application details given to MiCommplatform.Init.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo
{
	private String mAppId;
	private String mAppKey;
	private MiAppType mAppType;

	public void setAppId(String appId)
	{
		mAppId = appId;
	}

	public void setAppKey(String appKey)
	{
		mAppKey = appKey;
	}

	public void setAppType(MiAppType appType)
	{
		mAppType = appType;
	}

	@Override
	public String toString()
	{
		return "appId=" + mAppId + " appKey=" + mAppKey + " appType=" + mAppType;
	}
}
