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
   * With createDirs true a missing path is made as a folder, and the result tells whether that
   * worked.
   */
  public static boolean pathExists(String path, boolean createDirs)
  {
    File file = new File(path);
    if (file.exists())
      return true;
    // With createDirs false, a missing path gives false without touching the disk.
    return (createDirs) && (file.mkdirs());
  }

  /**
   * Makes the parent folders, then the empty file. False if the file already exists.
   */
  public static boolean createFile(String path)
    throws IOException
  {
    File file = new File(path);
    File parent = file.getParentFile();
    // The result of mkdirs is not checked. A failure shows up as an IOException from
    // createNewFile.
    if ((parent != null) && (!parent.exists()))
      parent.mkdirs();
    return file.createNewFile();
  }

  public static boolean deleteFile(String path)
  {
    // Also gives false when the file does not exist.
    return new File(path).delete();
  }

  /**
   * Writes the items, one a line, to a new file in the folder named by the current time in
   * milliseconds.
   */
  public static boolean writeItems(File dir, List<String> items)
  {
    File file = new File(dir, String.valueOf(System.currentTimeMillis()));
    try
    {
      FileOutputStream out = new FileOutputStream(file, false);
      try
      {
        // Each item is written as UTF-8 followed by "\n", the last one included.
        for (String item : items)
          out.write((item + "\n").getBytes("UTF-8"));
      }
      finally
      {
        out.close();
      }
      return true;
    }
    catch (IOException e)
    {
      // A file that failed part way is left as written.
      Logger.logError("write items failed, file name : " + file.getPath());
      return false;
    }
  }
}
