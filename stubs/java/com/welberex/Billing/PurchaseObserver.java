// Stand-in for the Google Play billing (version 2) purchase observer: the callbacks an activity
// overrides to hear about billing support, purchases and restores.
package com.welberex.Billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver
{
	public PurchaseObserver(Activity activity, Handler handler)
	{
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
