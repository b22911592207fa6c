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
  private final Map<String, Long> beginTimes = new HashMap<String, Long>();
  AnalyseFileStore eventStore = null;

  ExecuteHandler(Looper paramLooper)
  {
    super(paramLooper);
  }

  /**
   * A begin event notes its time by name; the matching end event gets the time since then as
   * its duration. An end without a begin keeps its own duration.
   */
  @Override
  public final void handleMessage(Message paramMessage)
  {
    if ((paramMessage.what != 2) || (!(paramMessage.obj instanceof EventTask)))
      return;
    EventTask localEventTask = (EventTask)paramMessage.obj;
    if (localEventTask.begin)
      this.beginTimes.put(localEventTask.name, Long.valueOf(localEventTask.time));
    if (localEventTask.end)
    {
      Long localLong = this.beginTimes.remove(localEventTask.name);
      if (localLong != null)
        localEventTask.duration = localEventTask.time - localLong.longValue();
    }
    if (this.eventStore == null)
      this.eventStore = new AnalyseFileStore("event");
    this.eventStore.storeEvent(new AnalyseEvent(localEventTask));
  }
}
