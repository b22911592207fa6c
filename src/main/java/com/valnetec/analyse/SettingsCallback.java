/*
 * Reads whole files into memory for the cache code and receives the settings server reply.
 * readFile and readFileByPath are static and share the class lock. The reply handler passes a
 * successful payload to the SettingsCache given at construction, which merges it and rewrites the
 * cache file.
 */
package com.valnetec.analyse;

import com.net.http.request.ResponseListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsCallback
  implements ResponseListener
{
  SettingsCache settingsCache;

  SettingsCallback(SettingsCache settingsCache)
  {
    this.settingsCache = settingsCache;
  }

  public SettingsCallback()
  {
  }

  public static synchronized byte[] readFileByPath(String path)
    throws IOException
  {
    return readFile(new File(path));
  }

  public static synchronized byte[] readFile(File file)
    throws IOException
  {
    // A null file throws NullPointerException, which is not an IOException.
    if (file == null)
      throw new NullPointerException("failed to read file with null fp pointer");
    FileInputStream fileIn = new FileInputStream(file);
    byte[] buffer = new byte[1000];
    BufferedInputStream in = new BufferedInputStream(fileIn, 1000);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      // Reads 1000-byte chunks until read returns -1; an empty file yields an empty array.
      while (true)
      {
        int count = in.read(buffer, 0, 1000);
        if (count < 0)
          break;
        out.write(buffer, 0, count);
      }
    }
    finally
    {
      // Closing the buffered stream also closes the FileInputStream beneath it.
      in.close();
    }
    return out.toByteArray();
  }

  @Override
  public void onError(String msg)
  {
    // The message is parsed as the reply body, and data is merged and saved only when status is
    // "ok".
    Logger.logDebug("load setting from server " + msg);
    try
    {
      JSONObject json = new JSONObject(msg);
      // getString throws JSONException when status is missing, which the catch below logs.
      if (json.getString("status").equals("ok"))
      {
        JSONObject data = json.getJSONObject("data");
        if (data != null)
        {
          this.settingsCache.loadCache(data.toString());
          SettingsCache.saveCache(this.settingsCache);
        }
      }
    }
    catch (JSONException e)
    {
      Logger.logDebug("loadSettingFromServer exception, " + e.getMessage());
    }
  }

  @Override
  public void onComplete()
  {
    // Only logs; the settings already loaded are left unchanged.
    Logger.logDebug("load setting from server failed");
  }
}
