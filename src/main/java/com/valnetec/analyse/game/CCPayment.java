/*
 * Reports the three steps of a charge (request, success and failure) as labelled events with
 * immediate set, each built from a fresh parameter map. The order id is both the label and the
 * orderId parameter, so stored events can be matched by either.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.CCAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * Charge events, tracked with the "cc_" prefix and the order id as their label.
 */
public class CCPayment
{
  public static void onChargeRequest(String orderId, String item, float amount, String currency, int type, String channel)
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("orderId", orderId);
    params.put("item", item);
    // The primitives are boxed, so the map holds objects that JSONObject can write as numbers.
    params.put("amount", Float.valueOf(amount));
    params.put("currency", currency);
    params.put("type", Integer.valueOf(type));
    params.put("channel", channel);
    CCAnalyse.getActivityTracker().trackEventWithLabel("charge_request", orderId, params, true);
  }

  public static void onChargeSuccess(String orderId)
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("orderId", orderId);
    CCAnalyse.getActivityTracker().trackEventWithLabel("charge_success", orderId, params, true);
  }

  public static void onChargeFailed(String orderId, String reason)
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("orderId", orderId);
    params.put("reason", reason);
    CCAnalyse.getActivityTracker().trackEventWithLabel("charge_failed", orderId, params, true);
  }
}
