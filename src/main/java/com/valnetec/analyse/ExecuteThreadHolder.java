/*
 * Owns one background HandlerThread and the Handler bound to its looper. The thread starts when
 * the class loads, and the handler is created on the first getHandler call.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.HandlerThread;

public final class ExecuteThreadHolder
{
  private static final HandlerThread executeThread;
  private static Handler handler;

  static
  {
    executeThread = new HandlerThread("ExecuteThread");
    executeThread.start();
  }

  public static Handler getHandler()
  {
    if (handler == null)
    {
      // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
      // handler is never built on a null looper.
      handler = new ExecuteHandler(executeThread.getLooper());
    }
    return handler;
  }
}
