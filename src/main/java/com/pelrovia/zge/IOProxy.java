/*
 * Opens named files from the app's assets through a statically stored context. Before setContext,
 * or on any failure, openFile returns null.
 */
package com.pelrovia.zge;

import android.content.Context;

import java.io.InputStream;

public class IOProxy 
{
	private static Context mContext = null;
	
	public static void setContext(Context aContext)
	{
		mContext = aContext;
	}
	
	public static InputStream openFile(String aName)
	{
		InputStream stream = null;
		try 
		{
			stream = mContext.getAssets().open(aName);
		} 
		catch (Exception e) 
		{
		}
		
		return stream;
	}
}
