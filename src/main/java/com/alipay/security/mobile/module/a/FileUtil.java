/*
 * Reads a whole file as UTF-8 text for the log module's callers. It returns an empty string on any
 * failure and closes the stream whenever it was opened.
 */
package com.alipay.security.mobile.module.a;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * File reading for the log module.
 */
public final class FileUtil
{
  /**
   * The whole content of dir/name as UTF-8 text, or "" when it can't be read.
   */
  public static String readText(String dir, String name)
  {
    FileInputStream in = null;
    try
    {
      in = new FileInputStream(new File(dir, name));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Copies in 4096-byte chunks; read gives -1 at the end of the file, which stops the loop.
      for (int n; (n = in.read(buffer)) > 0; )
        out.write(buffer, 0, n);
      return out.toString("UTF-8");
    }
    catch (Exception e)
    {
      // Any failure, including a missing file, gives "", which callers cannot tell apart from an
      // empty file.
      return "";
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
      }
      catch (Exception e)
      {
      }
    }
  }
}
