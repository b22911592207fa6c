package com.valnetec.analyse.api;

import java.util.Map;

/**
 * Event tracking calls. Names are passed as the tracker expects them; the boolean is the task's
 * immediate flag.
 */
public interface AnalyseTrackerApi
{
  void onResume();

  void onPause();

  void trackEvent(String name, boolean immediate);

  void trackEventWithLabel(String name, String label, Map<String, Object> parameters, boolean immediate);

  void beginEvent(String name, boolean immediate);

  void beginEventWithLabel(String name, String label, Map<String, Object> parameters, boolean immediate);

  /**
   * Takes no immediate flag; DefaultEventTracker sends end events as not immediate.
   */
  void endEvent(String name);

  /**
   * The duration is kept as given, unlike an end event's computed one.
   */
  void trackEventWithDuration(String name, long duration, boolean immediate);

  void trackEventWithLabelAndDuration(String name, String label, Map<String, Object> parameters, long duration, boolean immediate);
}
