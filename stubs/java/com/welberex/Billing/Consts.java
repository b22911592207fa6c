// Stand-in for the Google Play billing (version 2) constants: purchase states and response codes.
package com.welberex.Billing;

public class Consts
{
	public enum PurchaseState
	{
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode
	{
		RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE, RESULT_ERROR
	}
}
