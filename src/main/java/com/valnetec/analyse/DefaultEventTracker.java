/*
 * Implements the tracking API by building one EventTask per call, setting begin, end or duration
 * on it as needed, and passing it to EventDispatcher. The dispatcher drops the task when CCAnalyse
 * is not initialised. Begin and end halves are paired later, by name, on the execute thread.
 */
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
  public final void trackEvent(String name, boolean immediate)
  {
    EventDispatcher.dispatch(new EventTask(name, immediate));
  }

  @Override
  public final void trackEventWithLabel(String name, String label, Map<String, Object> parameters, boolean immediate)
  {
    EventDispatcher.dispatch(new EventTask(name, label, parameters, immediate));
  }

  @Override
  public final void beginEvent(String name, boolean immediate)
  {
    // Only the begin flag differs from trackEvent; the handler records this task's time under its
    // name.
    EventTask task = new EventTask(name, immediate);
    task.begin = true;
    EventDispatcher.dispatch(task);
  }

  @Override
  public final void beginEventWithLabel(String name, String label, Map<String, Object> parameters, boolean immediate)
  {
    EventTask task = new EventTask(name, label, parameters, immediate);
    task.begin = true;
    EventDispatcher.dispatch(task);
  }

  @Override
  public final void endEvent(String name)
  {
    // End events are never immediate; their duration comes from the matching begin if there is
    // one, and otherwise stays 0.
    EventTask task = new EventTask(name, false);
    task.end = true;
    EventDispatcher.dispatch(task);
  }

  @Override
  public final void trackEventWithDuration(String name, long duration, boolean immediate)
  {
    EventTask task = new EventTask(name, immediate);
    // The caller's duration is stored as given, and neither begin nor end is set, so no pairing
    // happens.
    task.duration = duration;
    EventDispatcher.dispatch(task);
  }

  @Override
  public final void trackEventWithLabelAndDuration(String name, String label, Map<String, Object> parameters, long duration, boolean immediate)
  {
    EventTask task = new EventTask(name, label, parameters, immediate);
    task.duration = duration;
    EventDispatcher.dispatch(task);
  }
}
