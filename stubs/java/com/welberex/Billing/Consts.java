// Stand-in for the Google Play billing (version 2) constants: the purchase state and response code
// types that the observer's callbacks take.
package com.welberex.Billing;

public class Consts
{
	public enum PurchaseState
	{
	}

	public enum ResponseCode
	{
	}
}
