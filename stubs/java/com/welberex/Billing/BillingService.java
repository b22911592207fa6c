// Stand-in for the Google Play billing (version 2) service: the store cannot be reached, so every
// request is refused (nothing is ever paid) and logged with tag "BillingService".
package com.welberex.Billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class BillingService extends Service
{
	private static final String TAG = "BillingService";

	/** A purchase request; the stand-in never sends one. */
	public class RequestPurchase
	{
	}

	/** A restore request; the stand-in never sends one. */
	public class RestoreTransactions
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void unbind()
	{
		Log.i(TAG, "unbind");
	}

	/** Refused: returns false. */
	public boolean restoreTransactions()
	{
		Log.i(TAG, "restoreTransactions refused");
		return false;
	}

	/** Refused (unpaid): returns false. */
	public boolean requestPurchase(String productId, String itemType, String developerPayload)
	{
		Log.i(TAG, "requestPurchase " + productId + " " + itemType + " refused");
		return false;
	}
}
