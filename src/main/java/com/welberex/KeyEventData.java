/*
 * Plain holder for one key event: action code, key code and Unicode character, each defaulting to
 * zero.
 */
package com.welberex;

public class KeyEventData
{
	public int ActionCode=0;
	public int KeyCode=0;
	public int UniChar=0;
	
	public KeyEventData ()
	{
		ActionCode=0;
		KeyCode=0;
		UniChar=0;
	};	
	
	public KeyEventData (int action,int key, int unicodeChar)
	{
		ActionCode=action;
		KeyCode=key;
		UniChar=unicodeChar;
	};
}
