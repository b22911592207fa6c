package com.valnetec.analyse.game;

import com.valnetec.analyse.CCAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * Charge events, tracked with the "cc_" prefix and the order id as their label.
 */
public class CCPayment
{
  public static void onChargeRequest(String paramString1, String paramString2, float paramFloat, String paramString3, int paramInt, String paramString4)
  {
    Map<String, Object> localMap = new HashMap<String, Object>();
    localMap.put("orderId", paramString1);
    localMap.put("item", paramString2);
    localMap.put("amount", Float.valueOf(paramFloat));
    localMap.put("currency", paramString3);
    localMap.put("type", Integer.valueOf(paramInt));
    localMap.put("channel", paramString4);
    CCAnalyse.getActivityTracker().trackEventWithLabel("charge_request", paramString1, localMap, true);
  }

  public static void onChargeSuccess(String paramString)
  {
    Map<String, Object> localMap = new HashMap<String, Object>();
    localMap.put("orderId", paramString);
    CCAnalyse.getActivityTracker().trackEventWithLabel("charge_success", paramString, localMap, true);
  }

  public static void onChargeFailed(String paramString1, String paramString2)
  {
    Map<String, Object> localMap = new HashMap<String, Object>();
    localMap.put("orderId", paramString1);
    localMap.put("reason", paramString2);
    CCAnalyse.getActivityTracker().trackEventWithLabel("charge_failed", paramString1, localMap, true);
  }
}
