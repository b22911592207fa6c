package com.valnetec.analyse;

import java.security.MessageDigest;

public final class Md5Util
{
  /**
   * Lower-case hex MD5 of the UTF-8 bytes of the text.
   */
  public static String md5(String text)
    throws Exception
  {
    byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
    StringBuilder hex = new StringBuilder();
    // The mask and %02x give two digits for each byte, 32 characters in all. For example, byte 10
    // gives "0a".
    for (int i = 0; i < digest.length; i++)
      hex.append(String.format("%02x", digest[i] & 0xFF));
    return hex.toString();
  }
}
