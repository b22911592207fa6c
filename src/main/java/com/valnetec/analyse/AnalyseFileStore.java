/*
 * Persists analytics events and raw bytes under a per-app cache directory. Each instance owns one
 * file path inside its directory, named by the creation time in milliseconds. storeEvent reads
 * that file, decompresses it into a JSON array, appends the event and writes the recompressed
 * array back over the whole file. The static saveFile and writeFile create a missing file and then
 * overwrite it. SettingsCache also uses them, and they share the class lock, so writes through
 * them do not interleave.
 */
package com.valnetec.analyse;

import com.net.http.request.Compressor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyseFileStore
{
  private String filePath;
  private String dirName;

  public AnalyseFileStore()
  {
  }

  /**
   * Package-private; sets the directory and immediately picks a fresh time-stamped path, so
   * getFile can be called right away.
   */
  AnalyseFileStore(String dirName)
  {
    this.dirName = dirName;
    createFilePath();
  }

  /**
   * Returns false without writing when the path neither exists nor can be created; otherwise the
   * result comes from writeFile.
   */
  public static synchronized boolean saveFile(String path, byte[] data)
    throws IOException
  {
    boolean saved = false;
    if ((FileUtil.pathExists(path, false)) || (FileUtil.createFile(path)))
      saved = writeFile(new File(path), data);
    return saved;
  }

  public static String getCacheRootDir()
  {
    // The app id is appended directly after "analyse/", so callers add "/" before their own
    // directory name.
    return FileUtil.getRootDir() + "joyCache/analyse/" + AppInfo.getAppId();
  }

  public void saveItems(List<String> items)
  {
    // Writes only when FileUtil.pathExists reports the directory; nothing is created here.
    if (FileUtil.pathExists(getCacheRootDir() + "/" + this.dirName, true))
      FileUtil.writeItems(new File(getCacheRootDir() + "/" + this.dirName), items);
  }

  public static synchronized boolean writeFile(File file, byte[] data)
    throws IOException
  {
    boolean written = false;
    // Returns false for a missing file, a directory or null data; the file must already exist,
    // which saveFile and getFile ensure.
    if ((file != null) && (file.exists()) && (file.isFile()) && (data != null))
    {
      ByteArrayInputStream in = new ByteArrayInputStream(data);
      // Opened with append false, so the old content is fully replaced.
      FileOutputStream out = new FileOutputStream(file, false);
      try
      {
        byte[] buffer = new byte[data.length];
        in.read(buffer, 0, buffer.length);
        out.write(buffer, 0, data.length);
        out.flush();
      }
      finally
      {
        // Closing in finally releases the file handle even if write or flush throws; the exception
        // then reaches the caller.
        out.close();
      }
      written = true;
    }
    return written;
  }

  public boolean isNotExists()
  {
    // Only checks the path; unlike getFile it never creates the file.
    return !FileUtil.pathExists(this.filePath, false);
  }

  /**
   * Rewrites the whole file on each call, so the cost grows with the number of stored events;
   * every exception is logged rather than thrown.
   */
  public void storeEvent(AnalyseEvent event)
  {
    try
    {
      File file = getFile();
      JSONArray events;
      // A new or empty file has length 0 and starts a fresh array instead of being decompressed.
      if (file.length() > 0L)
      {
        byte[] compressed = SettingsCallback.readFile(file);
        if (compressed == null)
        {
          Logger.logError("failed to storage event for load cache failed");
          FileUtil.deleteFile(file.getAbsolutePath());
          createFilePath();
          file = getFile();
          events = new JSONArray();
        }
        else
        {
          events = new JSONArray(Compressor.decompress(compressed));
        }
      }
      else
      {
        events = new JSONArray();
      }
      try
      {
        JSONObject json = event.toJson();
        events.put(json);
        Logger.logDebug("store event " + json.toString());
        writeFile(file, Compressor.compress(events.toString()));
      }
      catch (Exception e)
      {
        e.printStackTrace();
        Logger.logError("storage json failed for get event json failed");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.logError("failed to storage event");
    }
  }

  public long getFileSize()
  {
    File file = getFile();
    // -1 means the file could not be opened or created, which is distinct from 0 for an empty
    // file.
    long size = -1L;
    if (file != null)
    {
      size = file.length();
      Logger.logDebug("store file size is " + size);
    }
    return size;
  }

  public void createFilePath()
  {
    // Each call moves the instance to a new file; for example, dirName "ev" at 1000 ms gives root
    // + "/ev/1000". Events already written stay in the previous file.
    long now = System.currentTimeMillis();
    this.filePath = (getCacheRootDir() + "/" + this.dirName + "/" + now);
  }

  public File getFile()
  {
    File file = null;
    try
    {
      // Creates the file on first use. Returns null when creation fails or throws, so callers such
      // as getFileSize must handle null.
      if ((FileUtil.pathExists(this.filePath, false)) || (FileUtil.createFile(this.filePath)))
        file = new File(this.filePath);
      else
        Logger.logDebug("get file failed " + this.filePath);
    }
    catch (IOException e)
    {
      Logger.logError("make cache file failed, file name : " + this.filePath);
    }
    return file;
  }

  public String getFilePath()
  {
    return this.filePath;
  }
}
