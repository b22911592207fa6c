package com.valnetec.analyse;

import com.valnetec.analyse.api.AnalyseTrackerApi;

import java.util.Map;

/**
 * The tracker for the game's own events: the same calls as AnalyseTracker, but names are
 * dispatched as given, without the "cc_" prefix. The activity calls go to the activity tracker.
 */
public final class DefaultEventTracker
  implements AnalyseTrackerApi
{
  @Override
  public final void onResume()
  {
    CCAnalyse.getActivityTracker().onResume();
  }

  @Override
  public final void onPause()
  {
    CCAnalyse.getActivityTracker().onPause();
  }

  @Override
  public final void trackEvent(String paramString, boolean paramBoolean)
  {
    EventDispatcher.dispatch(new EventTask(paramString, paramBoolean));
  }

  @Override
  public final void trackEventWithLabel(String paramString1, String paramString2, Map<String, Object> paramMap, boolean paramBoolean)
  {
    EventDispatcher.dispatch(new EventTask(paramString1, paramString2, paramMap, paramBoolean));
  }

  @Override
  public final void beginEvent(String paramString, boolean paramBoolean)
  {
    EventTask localEventTask = new EventTask(paramString, paramBoolean);
    localEventTask.begin = true;
    EventDispatcher.dispatch(localEventTask);
  }

  @Override
  public final void beginEventWithLabel(String paramString1, String paramString2, Map<String, Object> paramMap, boolean paramBoolean)
  {
    EventTask localEventTask = new EventTask(paramString1, paramString2, paramMap, paramBoolean);
    localEventTask.begin = true;
    EventDispatcher.dispatch(localEventTask);
  }

  @Override
  public final void endEvent(String paramString)
  {
    EventTask localEventTask = new EventTask(paramString, false);
    localEventTask.end = true;
    EventDispatcher.dispatch(localEventTask);
  }

  @Override
  public final void trackEventWithDuration(String paramString, long paramLong, boolean paramBoolean)
  {
    EventTask localEventTask = new EventTask(paramString, paramBoolean);
    localEventTask.duration = paramLong;
    EventDispatcher.dispatch(localEventTask);
  }

  @Override
  public final void trackEventWithLabelAndDuration(String paramString1, String paramString2, Map<String, Object> paramMap, long paramLong, boolean paramBoolean)
  {
    EventTask localEventTask = new EventTask(paramString1, paramString2, paramMap, paramBoolean);
    localEventTask.duration = paramLong;
    EventDispatcher.dispatch(localEventTask);
  }
}
