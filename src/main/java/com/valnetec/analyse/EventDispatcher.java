package com.valnetec.analyse;

public final class EventDispatcher
{
  /**
   * Posts the task to the execute thread, where ExecuteHandler stores it. Tasks made before
   * CCAnalyse is initialised are dropped, as there is no app id to file them under.
   */
  public static void dispatch(EventTask task)
  {
    if (!CCAnalyse.isInitialized())
    {
      Logger.logError("event " + task.name + " dropped, CCAnalyse is not initialized");
      return;
    }
    // The 2 must match the what value that ExecuteHandler accepts. Other values are ignored there.
    new ExecuteMessage(2, 0, 0, task).run();
  }
}
