/*
 * Turns each tracking call into an EventTask and hands it to EventDispatcher, adding the "cc_"
 * prefix to every event name. onResume and onPause both produce tasks named "cc_active": the first
 * is flagged begin and the second end.
 */
package com.valnetec.analyse;

import com.valnetec.analyse.api.AnalyseTrackerApi;

import java.util.Map;

public final class AnalyseTracker
  implements AnalyseTrackerApi
{
  @Override
  public final void onResume()
  {
    Logger.logDebug("Activity onResume");
    // Goes through beginEvent, which adds the prefix, so the bare name "active" is passed.
    beginEvent("active", true);
  }

  @Override
  public final void onPause()
  {
    Logger.logDebug("Activity onPause");
    // Built by hand with the prefixed name because endEvent does not set eventType; immediate is
    // false.
    EventTask task = new EventTask("cc_active", false);
    task.end = true;
    task.eventType = 1;
    EventDispatcher.dispatch(task);
  }

  @Override
  public final void trackEvent(String name, boolean immediate)
  {
    // A plain event: neither begin, end nor duration is set here.
    EventDispatcher.dispatch(new EventTask("cc_" + name, immediate));
  }

  @Override
  public final void trackEventWithLabel(String name, String label, Map<String, Object> parameters, boolean immediate)
  {
    EventDispatcher.dispatch(new EventTask("cc_" + name, label, parameters, immediate));
  }

  @Override
  public final void beginEvent(String name, boolean immediate)
  {
    EventTask task = new EventTask("cc_" + name, immediate);
    // A later endEvent with the same name produces the matching end task.
    task.begin = true;
    EventDispatcher.dispatch(task);
  }

  @Override
  public final void beginEventWithLabel(String name, String label, Map<String, Object> parameters, boolean immediate)
  {
    EventTask task = new EventTask("cc_" + name, label, parameters, immediate);
    task.begin = true;
    EventDispatcher.dispatch(task);
  }

  @Override
  public final void endEvent(String name)
  {
    // End tasks are always queued with immediate false.
    EventTask task = new EventTask("cc_" + name, false);
    task.end = true;
    EventDispatcher.dispatch(task);
  }

  @Override
  public final void trackEventWithDuration(String name, long duration, boolean immediate)
  {
    EventTask task = new EventTask("cc_" + name, immediate);
    // The caller supplies the duration; it is not measured from a begin task.
    task.duration = duration;
    EventDispatcher.dispatch(task);
  }

  @Override
  public final void trackEventWithLabelAndDuration(String name, String label, Map<String, Object> parameters, long duration, boolean immediate)
  {
    EventTask task = new EventTask("cc_" + name, label, parameters, immediate);
    task.duration = duration;
    EventDispatcher.dispatch(task);
  }
}
