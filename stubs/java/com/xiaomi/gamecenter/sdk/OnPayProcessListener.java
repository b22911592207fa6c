// Stand-in for the Xiaomi game-center SDK's payment listener (the SDK cannot be had here).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener
{
	void finishPayProcess(int result);
}
