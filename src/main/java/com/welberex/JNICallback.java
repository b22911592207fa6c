/*
 * Keeps a native pointer and passes it, with each given Bundle, to the native Invoke function.
 */
package com.welberex;

import android.os.Bundle;

public class JNICallback 
{
	private long	native_pointer;
	
	public JNICallback(long _native_pointer)
	{
	this.native_pointer=_native_pointer;
	}
	
	public void InvokeMe(Bundle param)
	{
	Invoke(native_pointer, param);
	}
    static public native void Invoke(long native_pointer, Bundle param);
}
