package com.welberex.Billing;

/**
 * Hands purchase results to the native engine.
 */
public class ResponseHandler {

	/**
	 * True while a restore runs that the user did not ask for.
	 */
	public static boolean mRestoreSilently = false;

	/**
	 * Both methods are implemented in the native library, which must be loaded before either is
	 * called.
	 */
	public static native void nativeOnProductPurchased(String id, int quantity, String data);

	public static native void nativeOnProductError(String id);
}
