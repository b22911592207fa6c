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

  /**
   * This constructor ignores its int arguments: what is always 2 and arg1/arg2 stay 0. Only the
   * object is kept.
   */
  ExecuteMessage(int paramInt1, int paramInt2, int paramInt3, Object paramObject)
  {
    this.what = 2;
    this.arg1 = 0;
    this.arg2 = 0;
    this.data = paramObject;
  }

  ExecuteMessage(int paramInt)
  {
    this.what = paramInt;
  }

  public final void setDelay(long paramLong)
  {
    this.delayMillis = paramLong;
  }

  @Override
  public final void run()
  {
    Message localMessage = new Message();
    localMessage.what = this.what;
    localMessage.arg1 = this.arg1;
    localMessage.arg2 = this.arg2;
    localMessage.obj = this.data;
    Handler localHandler = ExecuteThreadHolder.getHandler();
    // A delay of zero or less sends at once. A positive delay counts from when run is called.
    if (this.delayMillis > 0L)
      localHandler.sendMessageDelayed(localMessage, this.delayMillis);
    else
      localHandler.sendMessage(localMessage);
  }
}
