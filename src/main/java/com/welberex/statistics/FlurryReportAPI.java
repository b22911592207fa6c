package com.welberex.statistics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.welberex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports to Flurry. Event and parameter names come from the callers or from resources.
 */
public class FlurryReportAPI
{
	/**
	 * In the order of the values in R.array.DownloadResultsValues.
	 */
	public enum DownloadEventValue
	{
		/**
		 * Reordering or inserting values breaks the ordinal lookup in ReportDowloadEvent.
		 */
		REQUESTED, CANCELED, SCREEN_SHOWN, FAILED, COMPLETE
	}

	/**
	 * Set by StartSession and cleared by EndSession; non-null while a session is open.
	 */
	private static Context sessionContext = null;

	/**
	 * Logs DownloadEvent with DownloadResultsParam set to the value's text; an error message, when
	 * given, follows the text after ": ".
	 */
	public static void ReportDowloadEvent(Context context, DownloadEventValue value, String error)
	{
		// FAILED has ordinal 3, so it reads the fourth entry. The array must have at least as many
		// entries as the enum, or this throws ArrayIndexOutOfBoundsException.
		String result = context.getResources().getStringArray(R.array.DownloadResultsValues)[value.ordinal()];
		if (error != null)
			result = result + ": " + error;
		ReportEvent(context.getString(R.string.DownloadEvent),
				context.getString(R.string.DownloadResultsParam), result);
	}

	public static void ReportEvent(Context context, int eventId, int paramId, String value)
	{
		ReportEvent(context.getString(eventId), context.getString(paramId), value);
	}

	public static void ReportEvent(String eventId, String paramName, String value)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		// A single parameter, put as given, even when value is null.
		parameters.put(paramName, value);
		FlurryAgent.logEvent(eventId, parameters);
	}

	public static void ReportEvent(String eventId, boolean timed)
	{
		// Sends an empty parameter map.
		FlurryAgent.logEvent(eventId, new HashMap<String, String>(), timed);
	}

	public static void EndTimedEvent(String eventId)
	{
		FlurryAgent.endTimedEvent(eventId);
	}

	/**
	 * The action (the package's ACTION_CATALOG) has no use in this agent and is ignored.
	 */
	public static void StartSession(Context context, String action, String apiKey, String userId)
	{
		FlurryAgent.setUserId(userId);
		FlurryAgent.onStartSession(context, apiKey);
		// The context is stored only after the session has started, so EndSession ends it with the
		// same context.
		sessionContext = context;
	}

	/**
	 * Ends the session begun by StartSession; nothing when none was begun.
	 */
	public static void EndSession()
	{
		if (sessionContext != null)
		{
			FlurryAgent.onEndSession(sessionContext);
			sessionContext = null;
		}
	}

	public static void SendEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		// parameters is handed to the agent as given.
		FlurryAgent.logEvent(eventId, parameters, timed);
	}
}
