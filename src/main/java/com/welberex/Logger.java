package com.welberex;

/* 
 * Debug logger used by NativeCallsReciever.java.
 * Debug output is disabled; the call always returns 0.
 */
public class Logger 
{
	/**
	 * Ignores both arguments.
	 */
	public static int Debug(String tag, String msg) 
	{
		return 0;
	}
}
