/*
 * Static Android helpers: a connectivity check, a GET that returns the response body as text, an
 * MD5 hex digest of a string and the Wi-Fi MAC address. getResultJsonValue and encodeMD5String
 * turn any exception into null.
 */
package com.lorbevik.operators.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class IAPUtil {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, and that case counts as
		// disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * GETs the URL and returns the body; null when the request fails or the status is not 200.
	 */
	public static String getResultJsonValue(String url) {
		try {
			// The default request method, GET, and the default timeouts are used.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				in.close();
				// The body is always decoded as UTF-8, whatever charset the response declares.
				return out.toString("UTF-8");
			} finally {
				// disconnect runs on every path, including the early return for a non-200 status.
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * MD5 of the UTF-8 bytes as lower-case hex.
	 */
	public static String encodeMD5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff keeps each byte in 0..255, so it prints as exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
