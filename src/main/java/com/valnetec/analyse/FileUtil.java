package com.valnetec.analyse;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class FileUtil
{
  /**
   * The external storage folder, ending in '/'.
   */
  public static String getRootDir()
  {
    return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
  }

  /**
   * With paramBoolean true a missing path is made as a folder, and the result tells whether that
   * worked.
   */
  public static boolean pathExists(String paramString, boolean paramBoolean)
  {
    File localFile = new File(paramString);
    if (localFile.exists())
      return true;
    return (paramBoolean) && (localFile.mkdirs());
  }

  /**
   * Makes the parent folders, then the empty file. False if the file already exists.
   */
  public static boolean createFile(String paramString)
    throws IOException
  {
    File localFile = new File(paramString);
    File localParent = localFile.getParentFile();
    if ((localParent != null) && (!localParent.exists()))
      localParent.mkdirs();
    return localFile.createNewFile();
  }

  public static boolean deleteFile(String paramString)
  {
    return new File(paramString).delete();
  }

  /**
   * Writes the items, one a line, to a new file in the folder named by the current time in
   * milliseconds.
   */
  public static boolean writeItems(File paramFile, List<String> paramList)
  {
    File localFile = new File(paramFile, String.valueOf(System.currentTimeMillis()));
    try
    {
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile, false);
      try
      {
        for (String str : paramList)
          localFileOutputStream.write((str + "\n").getBytes("UTF-8"));
      }
      finally
      {
        localFileOutputStream.close();
      }
      return true;
    }
    catch (IOException localIOException)
    {
      Logger.logError("write items failed, file name : " + localFile.getPath());
      return false;
    }
  }
}
