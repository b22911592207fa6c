package com.valnetec.redeem;

import android.content.Context;

import com.net.http.request.HttpClient;
import com.net.http.request.PostRequest;
import com.net.http.request.ResponseListener;
import com.valnetec.CCRedeemListener;
import com.valnetec.analyse.AppInfo;
import com.valnetec.analyse.CCAnalyse;
import com.valnetec.analyse.DeviceInfo;

import org.json.JSONObject;

/**
 * Checks redeem codes with the server named by the manifest's coco_redeem_url meta-data. The app
 * id, channel and device id are the analytics SDK's.
 */
public class CCRedeemInstance
{
  private static CCRedeemInstance instance = null;

  public static synchronized CCRedeemInstance getInstance()
  {
    if (instance == null)
      instance = new CCRedeemInstance();
    return instance;
  }

  /**
   * Posts code, appid, channel and deviceid as a form body. The listener hears on the main thread:
   * redeemSuccess(id) for {"status":"ok","data":{"id":N}}, redeemFailed(1, answer) for any other
   * answer, redeemFailed(-1, ...) when the request fails.
   */
  public void redeemWithCode(String code, final CCRedeemListener listener)
  {
    // AppInfo.init must have run, as it supplies the context, the ids and the device id.
    Context context = AppInfo.getContext();
    String url = CCAnalyse.readMetaData(context, "coco_redeem_url");
    // body.getBytes() uses the default charset, which is UTF-8 on Android.
    String body = "code=" + code + "&appid=" + AppInfo.getAppId() + "&channel=" + AppInfo.getChannelId()
        + "&deviceid=" + DeviceInfo.getDeviceId();
    // The request library hands a successful answer to onError and reports a failure by
    // onComplete.
    HttpClient.getInstance().execute(new PostRequest(url, body.getBytes()), new ResponseListener()
    {
      @Override
      public void onError(String msg)
      {
        try
        {
          JSONObject json = new JSONObject(msg);
          // A missing status, data or id field throws. That answer is then reported as code 1 with
          // the raw text.
          if (json.getString("status").equals("ok"))
          {
            // Only the id is passed on; the rest of data is not read.
            listener.redeemSuccess(json.getJSONObject("data").getInt("id"));
            return;
          }
        }
        catch (Exception e)
        {
        }
        // Also reached for answers that are not JSON.
        listener.redeemFailed(1, msg);
      }

      @Override
      public void onComplete()
      {
        listener.redeemFailed(-1, "request failed");
      }
    });
  }
}
