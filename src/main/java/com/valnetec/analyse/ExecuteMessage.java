/*
 * Posts a message to the shared execute handler when run, optionally after a delay. Each run
 * builds a new Message from the stored fields, so one instance can be run more than once.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.Message;

public final class ExecuteMessage
  implements Runnable
{
  private int what = 0;
  private int arg1 = 0;
  private int arg2 = 0;
  private Object data = null;
  private long delayMillis = 0L;

  ExecuteMessage(int what, int arg1, int arg2, Object data)
  {
    this.what = 2;
    this.arg1 = 0;
    this.arg2 = 0;
    this.data = data;
  }

  ExecuteMessage(int what)
  {
    this.what = what;
  }

  /**
   * Must be set before run; zero or a negative value sends the message at once.
   */
  public final void setDelay(long delayMillis)
  {
    this.delayMillis = delayMillis;
  }

  @Override
  public final void run()
  {
    Message message = new Message();
    message.what = this.what;
    message.arg1 = this.arg1;
    message.arg2 = this.arg2;
    message.obj = this.data;
    // The handler comes from ExecuteThreadHolder, so the message is handled on its background
    // thread.
    Handler handler = ExecuteThreadHolder.getHandler();
    if (this.delayMillis > 0L)
      handler.sendMessageDelayed(message, this.delayMillis);
    else
      handler.sendMessage(message);
  }
}
