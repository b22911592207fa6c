package com.valnetec.analyse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs on the execute thread and stores every event task it is sent (what 2) in the event
 * batch files.
 */
final class ExecuteHandler extends Handler
{
  /**
   * Only touched in handleMessage on the execute thread, so a plain HashMap is enough.
   */
  private final Map<String, Long> beginTimes = new HashMap<String, Long>();
  AnalyseFileStore eventStore = null;

  ExecuteHandler(Looper looper)
  {
    super(looper);
  }

  /**
   * A begin event notes its time by name; the matching end event gets the time since then as
   * its duration. An end without a begin keeps its own duration.
   */
  @Override
  public final void handleMessage(Message msg)
  {
    if ((msg.what != 2) || (!(msg.obj instanceof EventTask)))
      return;
    EventTask task = (EventTask)msg.obj;
    // A second begin with the same name replaces the earlier time.
    if (task.begin)
      this.beginTimes.put(task.name, Long.valueOf(task.time));
    if (task.end)
    {
      Long beginTime = this.beginTimes.remove(task.name);
      // The begin time is removed here, so a second end for the same name keeps its own duration.
      if (beginTime != null)
        task.duration = task.time - beginTime.longValue();
    }
    // Made on the first event, on the execute thread.
    if (this.eventStore == null)
      this.eventStore = new AnalyseFileStore("event");
    this.eventStore.storeEvent(new AnalyseEvent(task));
  }
}
