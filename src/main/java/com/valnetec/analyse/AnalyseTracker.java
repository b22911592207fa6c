package com.valnetec.analyse;

import com.valnetec.analyse.api.AnalyseTrackerApi;

import java.util.Map;

/**
 * Every event name gets the "cc_" prefix before dispatch, so callers pass bare names.
 */
public final class AnalyseTracker
  implements AnalyseTrackerApi
{
  @Override
  public final void onResume()
  {
    Logger.logDebug("Activity onResume");
    // beginEvent adds the prefix, so this begins "cc_active", which onPause ends.
    beginEvent("active", true);
  }

  @Override
  public final void onPause()
  {
    Logger.logDebug("Activity onPause");
    // The task is built directly, so the name is written with the prefix already added. It must
    // stay "cc_active" to match the event begun in onResume. eventType 1 is set only here.
    EventTask localEventTask = new EventTask("cc_active", false);
    localEventTask.end = true;
    localEventTask.eventType = 1;
    EventDispatcher.dispatch(localEventTask);
  }

  @Override
  public final void trackEvent(String paramString, boolean paramBoolean)
  {
    EventDispatcher.dispatch(new EventTask("cc_" + paramString, paramBoolean));
  }

  @Override
  public final void trackEventWithLabel(String paramString1, String paramString2, Map<String, Object> paramMap, boolean paramBoolean)
  {
    EventDispatcher.dispatch(new EventTask("cc_" + paramString1, paramString2, paramMap, paramBoolean));
  }

  @Override
  public final void beginEvent(String paramString, boolean paramBoolean)
  {
    EventTask localEventTask = new EventTask("cc_" + paramString, paramBoolean);
    localEventTask.begin = true;
    EventDispatcher.dispatch(localEventTask);
  }

  @Override
  public final void beginEventWithLabel(String paramString1, String paramString2, Map<String, Object> paramMap, boolean paramBoolean)
  {
    EventTask localEventTask = new EventTask("cc_" + paramString1, paramString2, paramMap, paramBoolean);
    localEventTask.begin = true;
    EventDispatcher.dispatch(localEventTask);
  }

  /**
   * End tasks always pass false, whatever flag the matching begin used.
   */
  @Override
  public final void endEvent(String paramString)
  {
    EventTask localEventTask = new EventTask("cc_" + paramString, false);
    localEventTask.end = true;
    EventDispatcher.dispatch(localEventTask);
  }

  @Override
  public final void trackEventWithDuration(String paramString, long paramLong, boolean paramBoolean)
  {
    EventTask localEventTask = new EventTask("cc_" + paramString, paramBoolean);
    // The duration is stored as given, with neither begin nor end set.
    localEventTask.duration = paramLong;
    EventDispatcher.dispatch(localEventTask);
  }

  @Override
  public final void trackEventWithLabelAndDuration(String paramString1, String paramString2, Map<String, Object> paramMap, long paramLong, boolean paramBoolean)
  {
    EventTask localEventTask = new EventTask("cc_" + paramString1, paramString2, paramMap, paramBoolean);
    localEventTask.duration = paramLong;
    EventDispatcher.dispatch(localEventTask);
  }
}
