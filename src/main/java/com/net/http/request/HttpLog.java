/*
 * Sends debug and error messages to the Android log under the single tag HttpRequest.
 */
package com.net.http.request;

import android.util.Log;

public final class HttpLog {
	private static final String TAG = "HttpRequest";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
