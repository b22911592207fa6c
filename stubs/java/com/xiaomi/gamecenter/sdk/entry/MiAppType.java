// Stand-in for the Xiaomi game-center SDK's application type.
package com.xiaomi.gamecenter.sdk.entry;

public enum MiAppType
{
	offline
}
