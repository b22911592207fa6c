/*
 * Holds one touch event's action code and coordinates; the no-argument constructor uses action 2
 * and -1000 for both coordinates.
 */
package com.welberex;

public class TouchEventData
{
	public int ActionCode;
	public float X, Y;
	
	public TouchEventData() { ActionCode = 2; X = -1000; Y = -1000;}
	public TouchEventData(int action, float x, float y) { ActionCode = action; X = x; Y = y;}
}
