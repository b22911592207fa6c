package com.valnetec.analyse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored form of an event task.
 */
public final class AnalyseEvent
{
  private final EventTask task;

  public AnalyseEvent(EventTask paramEventTask)
  {
    this.task = paramEventTask;
  }

  /**
   * The label and parameters are left out when absent.
   */
  public JSONObject toJson()
    throws JSONException
  {
    JSONObject localJSONObject = new JSONObject();
    localJSONObject.put("name", this.task.name);
    localJSONObject.put("label", this.task.label);
    if (this.task.parameters != null)
      localJSONObject.put("params", new JSONObject(this.task.parameters));
    localJSONObject.put("time", this.task.time);
    localJSONObject.put("begin", this.task.begin);
    localJSONObject.put("end", this.task.end);
    localJSONObject.put("type", this.task.eventType);
    localJSONObject.put("duration", this.task.duration);
    localJSONObject.put("immediate", this.task.immediate);
    return localJSONObject;
  }
}
