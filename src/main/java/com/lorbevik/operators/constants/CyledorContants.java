/*
 * Compile-time constants for the app, channel, analytics key and operator type; DIANXIN_ID is 0.
 */
package com.lorbevik.operators.constants;

public interface CyledorContants {  //  此处填写APP_ID，CHANNEL_ID，FLURRY_APIKEY

	public final static String APP_ID = "YOUR_APP_ID";

	public final static String CHANNEL_ID = "000056";

	public final static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public final static int DIANXIN_ID  = 0;

	public final static String OP_TYPE  = "EDITON_CU";
	
	public final static String GAME_NAME = "蒙特祖玛闪电战";
}
