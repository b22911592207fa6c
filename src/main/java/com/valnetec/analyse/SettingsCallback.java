package com.valnetec.analyse;

import com.net.http.request.ResponseListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for the settings request. It also holds the file-read helpers used by the settings
 * cache and the event store.
 */
public class SettingsCallback
  implements ResponseListener
{
  SettingsCache settingsCache;

  SettingsCallback(SettingsCache paramSettingsCache)
  {
    this.settingsCache = paramSettingsCache;
  }

  /**
   * Leaves settingsCache null. Only the package constructor supplies a cache for onError to
   * update.
   */
  public SettingsCallback()
  {
  }

  public static synchronized byte[] readFileByPath(String paramString)
    throws IOException
  {
    return readFile(new File(paramString));
  }

  /**
   * Reads the whole file into memory in 1000-byte chunks and returns an empty array for an empty
   * file. A missing file throws FileNotFoundException.
   */
  public static synchronized byte[] readFile(File paramFile)
    throws IOException
  {
    if (paramFile == null)
      throw new NullPointerException("failed to read file with null fp pointer");
    FileInputStream localFileInputStream = new FileInputStream(paramFile);
    byte[] arrayOfByte = new byte[1000];
    BufferedInputStream localBufferedInputStream = new BufferedInputStream(localFileInputStream, 1000);
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    try
    {
      while (true)
      {
        int i = localBufferedInputStream.read(arrayOfByte, 0, 1000);
        if (i < 0)
          break;
        localByteArrayOutputStream.write(arrayOfByte, 0, i);
      }
    }
    finally
    {
      localBufferedInputStream.close();
    }
    return localByteArrayOutputStream.toByteArray();
  }

  /**
   * Receives the response body. Only status "ok" with a data object is merged into the cache and
   * written back to disk. A missing "status" or "data" throws JSONException, which is logged.
   */
  @Override
  public void onError(String paramString)
  {
    Logger.logDebug("load setting from server " + paramString);
    try
    {
      JSONObject localJSONObject1 = new JSONObject(paramString);
      if (localJSONObject1.getString("status").equals("ok"))
      {
        JSONObject localJSONObject2 = localJSONObject1.getJSONObject("data");
        if (localJSONObject2 != null)
        {
          this.settingsCache.loadCache(localJSONObject2.toString());
          SettingsCache.saveCache(this.settingsCache);
        }
      }
    }
    catch (JSONException localJSONException1)
    {
      Logger.logDebug("loadSettingFromServer exception, " + localJSONException1.getMessage());
    }
  }

  @Override
  public void onComplete()
  {
    Logger.logDebug("load setting from server failed");
  }
}
