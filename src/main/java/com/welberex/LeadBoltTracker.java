/*
 * Reports an app conversion with one GET request built from a track id and secret key read from
 * resources, the device's first non-loopback IPv4 address and its Android ID. The request is
 * logged with the key masked and then sent through NativeCallsReciever.HttpGet.
 */
package com.welberex;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class LeadBoltTracker
{
	private static String TRACK_ID_VALUE_ID = "LeadBoltTrackID";
	private static String SECRET_KEY_VALUE_ID = "LeadBoltSecretKey";
	
	public static void TrackApp (Context context)
	{
		String trackId = TrackId (context);
		String secretKey = SecretKey (context);		
		String ipAddress = UserIpAddress ();
		String udid = AndroidId (context);						
		// Values are joined without URL encoding, and a null piece, such as a missing IPv4
		// address, appears as the text "null".
		String request = "http://ad.leadbolt.net/conv?track_id=" + trackId + "&key=" + secretKey + "&client_ip=" + ipAddress + "&pf=2&dev_id=" + udid;
		// the secret key is kept out of the log
		String loggedRequest = "http://ad.leadbolt.net/conv?track_id=" + trackId + "&key=<hidden>&client_ip=" + ipAddress + "&pf=2&dev_id=" + udid;
		Log.w ("LeadBoltTracker", "Request:" + loggedRequest);
		// The response is ignored, and the call blocks the calling thread until HttpGet returns.
		NativeCallsReciever.HttpGet(request);
	}
	
	private static String AndroidId (Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
	}

	private static String TrackId (Context context)
	{
		return ResValuesManager.getStringValue(context, TRACK_ID_VALUE_ID);
	}

	private static String SecretKey (Context context)
	{
		return ResValuesManager.getStringValue(context, SECRET_KEY_VALUE_ID);
	}
	
	/**
	 * Scans interfaces and their addresses in enumeration order and returns the first IPv4 address
	 * that is not loopback; returns null when there is none or when listing the interfaces fails.
	 */
	private static String UserIpAddress ()
	{
		try 
		{
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
		{
		NetworkInterface intf = en.nextElement();
		for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
		{
		InetAddress inetAddress = enumIpAddr.nextElement();
		if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) 
		{ 
			return inetAddress.getHostAddress();
		}
		}
		}
		} 
		catch (SocketException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
}
