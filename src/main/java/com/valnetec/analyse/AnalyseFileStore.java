package com.valnetec.analyse;

import com.net.http.request.Compressor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Event storage under getCacheRootDir()/dirName. Each batch file is named by its creation time in
 * milliseconds and holds a compressed JSON array of events.
 */
public class AnalyseFileStore
{
  private String filePath;
  private String dirName;

  public AnalyseFileStore()
  {
  }

  AnalyseFileStore(String paramString)
  {
    this.dirName = paramString;
    createFilePath();
  }

  /**
   * Creates the file if it is missing. Returns false if the file cannot be created or writeFile
   * declines it.
   */
  public static synchronized boolean saveFile(String paramString, byte[] paramArrayOfByte)
    throws IOException
  {
    boolean bool = false;
    if ((FileUtil.pathExists(paramString, false)) || (FileUtil.createFile(paramString)))
      bool = writeFile(new File(paramString), paramArrayOfByte);
    return bool;
  }

  public static String getCacheRootDir()
  {
    String str = FileUtil.getRootDir();
    return str + "joyCache/analyse/" + AppInfo.getAppId();
  }

  public void saveItems(List<String> paramList)
  {
    if (FileUtil.pathExists(getCacheRootDir() + "/" + this.dirName, true))
      FileUtil.writeItems(new File(getCacheRootDir() + "/" + this.dirName), paramList);
  }

  /**
   * Overwrites the whole file. Returns false without writing when the file is missing, is a
   * directory, or the data is null. An empty array truncates the file.
   */
  public static synchronized boolean writeFile(File paramFile, byte[] paramArrayOfByte)
    throws IOException
  {
    boolean bool = false;
    if ((paramFile != null) && (paramFile.exists()) && (paramFile.isFile()) && (paramArrayOfByte != null))
    {
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
      FileOutputStream localFileOutputStream = new FileOutputStream(paramFile, false);
      try
      {
        byte[] arrayOfByte = new byte[paramArrayOfByte.length];
        localByteArrayInputStream.read(arrayOfByte, 0, arrayOfByte.length);
        localFileOutputStream.write(arrayOfByte, 0, paramArrayOfByte.length);
        localFileOutputStream.flush();
      }
      finally
      {
        localFileOutputStream.close();
      }
      bool = true;
    }
    return bool;
  }

  public boolean isNotExists()
  {
    return !FileUtil.pathExists(this.filePath, false);
  }

  /**
   * Read-modify-write: the whole batch is decompressed, the event appended and everything
   * recompressed, so cost grows with batch size. Any failure, including a null file from getFile,
   * is logged and the event is dropped.
   */
  public void storeEvent(AnalyseEvent paramAnalyseEvent)
  {
    try
    {
      File localFile = getFile();
      JSONArray localJSONArray;
      // A zero-length file is a fresh batch and starts as an empty array instead of being
      // decompressed.
      if (localFile.length() > 0L)
      {
        byte[] arrayOfByte = SettingsCallback.readFile(localFile);
        if (arrayOfByte == null)
        {
          Logger.logError("failed to storage event for load cache failed");
          FileUtil.deleteFile(localFile.getAbsolutePath());
          createFilePath();
          localFile = getFile();
          localJSONArray = new JSONArray();
        }
        else
        {
          String str = Compressor.decompress(arrayOfByte);
          localJSONArray = new JSONArray(str);
        }
      }
      else
      {
        localJSONArray = new JSONArray();
      }
      try
      {
        JSONObject localJSONObject = paramAnalyseEvent.toJson();
        localJSONArray.put(localJSONObject);
        Logger.logDebug("store event " + localJSONObject.toString());
        writeFile(localFile, Compressor.compress(localJSONArray.toString()));
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
        Logger.logError("storage json failed for get event json failed");
      }
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      Logger.logError("failed to storage event");
    }
  }

  /**
   * Returns -1 when the file cannot be created. getFile creates the file as a side effect.
   */
  public long getFileSize()
  {
    File localFile = getFile();
    long l = -1L;
    if (localFile != null)
    {
      l = localFile.length();
      Logger.logDebug("store file size is " + l);
    }
    return l;
  }

  /**
   * Starts a new batch named by the current time, so two calls in the same millisecond produce the
   * same path.
   */
  public void createFilePath()
  {
    long l = System.currentTimeMillis();
    this.filePath = (getCacheRootDir() + "/" + this.dirName + "/" + l);
  }

  /**
   * Creates the file if needed and returns null if that fails.
   */
  public File getFile()
  {
    File localFile = null;
    try
    {
      if ((FileUtil.pathExists(this.filePath, false)) || (FileUtil.createFile(this.filePath)))
        localFile = new File(this.filePath);
      else
        Logger.logDebug("get file failed " + this.filePath);
    }
    catch (IOException localIOException)
    {
      Logger.logError("make cache file failed, file name : " + this.filePath);
    }
    return localFile;
  }

  public String getFilePath()
  {
    return this.filePath;
  }
}
