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

  void trackEvent(String paramString, boolean paramBoolean);

  void trackEventWithLabel(String paramString1, String paramString2, Map<String, Object> paramMap, boolean paramBoolean);

  void beginEvent(String paramString, boolean paramBoolean);

  void beginEventWithLabel(String paramString1, String paramString2, Map<String, Object> paramMap, boolean paramBoolean);

  void endEvent(String paramString);

  void trackEventWithDuration(String paramString, long paramLong, boolean paramBoolean);

  void trackEventWithLabelAndDuration(String paramString1, String paramString2, Map<String, Object> paramMap, long paramLong, boolean paramBoolean);
}
