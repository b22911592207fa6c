package com.valnetec.analyse.game;

import com.valnetec.analyse.CCAnalyse;

/**
 * The signed-in game account, as kept by CCAnalyse.
 */
public class CCAccount
{
  /**
   * Forgets the account and tracks "cc_logout".
   */
  public static void accountLogout()
  {
    CCAnalyse.setAccount(null);
    CCAnalyse.getActivityTracker().trackEvent("logout", true);
  }
}
