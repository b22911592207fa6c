/*
 * Holds the offers-place string passed to its package-visible constructor.
 */
package com.welberex;

public class FlurryAppCircleCallback
{
	String mOffersPlace;
	FlurryAppCircleCallback(String strOffersPlace)
	{
		mOffersPlace = strOffersPlace;
	}
}
