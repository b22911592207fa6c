package com.valnetec.analyse;

import java.util.Map;

/**
 * One tracking call, stamped with the time it was made. begin/end mark the two halves of a timed
 * event; duration is the time given by the caller, or filled in for an end event.
 */
public final class EventTask
{
  String name;
  String label;
  Map<String, Object> parameters;
  boolean immediate;
  /**
   * Stamped at construction, so the time is the call's, not the later store's. End durations are
   * measured from it.
   */
  long time = System.currentTimeMillis();
  public boolean begin = false;
  public boolean end = false;
  public int eventType = 0;
  public long duration = 0L;

  public EventTask(String name, boolean immediate)
  {
    this(name, null, null, immediate);
  }

  public EventTask(String name, String label, Map<String, Object> parameters, boolean immediate)
  {
    this.name = name;
    this.label = label;
    this.parameters = parameters;
    this.immediate = immediate;
  }
}
