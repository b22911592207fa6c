package com.valnetec.analyse;

import java.security.MessageDigest;

public final class Md5Util
{
  /**
   * Lower-case hex MD5 of the UTF-8 bytes of the text.
   */
  public static String md5(String paramString)
    throws Exception
  {
    byte[] arrayOfByte = MessageDigest.getInstance("MD5").digest(paramString.getBytes("UTF-8"));
    StringBuilder localStringBuilder = new StringBuilder();
    for (int i = 0; i < arrayOfByte.length; i++)
      localStringBuilder.append(String.format("%02x", arrayOfByte[i] & 0xFF));
    return localStringBuilder.toString();
  }
}
