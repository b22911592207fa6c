/*
 * Wraps an EventTask and turns its fields into a JSONObject with fixed keys.
 */
package com.valnetec.analyse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored form of an event task.
 */
public final class AnalyseEvent
{
  private final EventTask task;

  public AnalyseEvent(EventTask task)
  {
    this.task = task;
  }

  /**
   * The label and parameters are left out when absent.
   */
  public JSONObject toJson()
    throws JSONException
  {
    JSONObject json = new JSONObject();
    json.put("name", this.task.name);
    // Relies on put with a null value removing the key, which is how a null label ends up absent.
    json.put("label", this.task.label);
    if (this.task.parameters != null)
      json.put("params", new JSONObject(this.task.parameters));
    json.put("time", this.task.time);
    json.put("begin", this.task.begin);
    json.put("end", this.task.end);
    json.put("type", this.task.eventType);
    json.put("duration", this.task.duration);
    json.put("immediate", this.task.immediate);
    return json;
  }
}
