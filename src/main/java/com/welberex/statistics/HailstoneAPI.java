package com.welberex.statistics;

import android.content.Context;

import com.valnetec.analyse.CCAnalyse;

import java.util.Map;

/**
 * The game's side of the analytics SDK (com.valnetec.analyse).
 */
public class HailstoneAPI
{
	/**
	 * Initialises CCAnalyse with the manifest's coco_aid and coco_cid. The Context form sends no
	 * resume event, so the first one comes from the activity's onResume.
	 */
	public static void initialized(Context context)
	{
		// Both ids are read from the manifest every time this method runs.
		CCAnalyse.init(context, CCAnalyse.readMetaData(context, "coco_aid"),
				CCAnalyse.readMetaData(context, "coco_cid"));
	}

	public static void customEvent(String eventType, Map<String, Object> params)
	{
		// The event carries no label, and params goes to the tracker as given.
		CCAnalyse.getEventTracker().trackEventWithLabel(eventType, null, params, false);
	}
}
