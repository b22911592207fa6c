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
  long time = System.currentTimeMillis();
  public boolean begin = false;
  public boolean end = false;
  public int eventType = 0;
  public long duration = 0L;

  public EventTask(String paramString, boolean paramBoolean)
  {
    this(paramString, null, null, paramBoolean);
  }

  public EventTask(String paramString1, String paramString2, Map<String, Object> paramMap, boolean paramBoolean)
  {
    this.name = paramString1;
    this.label = paramString2;
    this.parameters = paramMap;
    this.immediate = paramBoolean;
  }
}
