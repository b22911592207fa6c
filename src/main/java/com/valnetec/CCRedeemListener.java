package com.valnetec;

/**
 * Result of a redeem code request, given on the main thread.
 */
public interface CCRedeemListener
{
  /**
   * id is the "id" field of the data object in the server's ok answer.
   */
  void redeemSuccess(int id);

  /**
   * code 1 means the server answered without "ok" and message holds the raw answer. code -1 means
   * the request failed.
   */
  void redeemFailed(int code, String message);
}
