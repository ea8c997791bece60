/*
 * Appends log entries to a single file whose directory, file name and leading prefix are set by
 * configure. log and logException each wrap their text in a one-element list and pass it to
 * writeToFile, which builds the entry and writes it. Until configure has set a non-blank file name
 * and prefix, nothing is written. Every method is static and synchronized on FileLogger.class, so
 * entries from different threads do not interleave. Any I/O error while writing is swallowed and
 * the entry is lost.
 */
package com.alipay.security.mobile.module.log;

import com.alipay.security.mobile.module.a.StringUtil;
import com.ylwl.fixpatch.AntilazyLoad;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileLogger
{
  /**
   * The three settings start empty and change only through configure.
   */
  private static String logDir = "";
  private static String fileName = "";
  private static String header = "";

  public FileLogger()
  {
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
  }

  /**
   * Example: with prefix "P", log("x") writes the line "P, x".
   */
  public static synchronized void log(String message)
  {
    List<String> lines = new ArrayList<>();
    lines.add(message);
    writeToFile(lines);
  }

  public static synchronized void configure(String dir, String name, String prefix)
  {
    logDir = dir;
    fileName = name;
    header = prefix;
  }

  /**
   * A null throwable still writes an entry, which is just the prefix, ", " and nothing after it. A
   * stack trace keeps its own line breaks, so one entry can span many lines.
   */
  public static synchronized void logException(Throwable throwable)
  {
    List<String> lines = new ArrayList<>();
    String str;
    if (throwable != null)
    {
      StringWriter stringWriter = new StringWriter();
      throwable.printStackTrace(new PrintWriter(stringWriter));
      str = stringWriter.toString();
    }
    else
    {
      str = "";
    }
    lines.add(str);
    writeToFile(lines);
  }

  private static synchronized void writeToFile(List<String> lines)
  {
    // Nothing is written when fileName or header is blank. An entry is the
    // header, then ", " before each line, then a newline.
    if ((!StringUtil.isBlank(fileName)) && (!StringUtil.isBlank(header)))
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append(header);
      Iterator<String> iterator = lines.iterator();
      while (iterator.hasNext())
      {
        String line = iterator.next();
        buffer.append(", " + line);
      }
      buffer.append("\n");
      try
      {
        // The directory and the file are created on demand, so configure may name a path that does
        // not exist yet.
        File dir = new File(logDir);
        if (!dir.exists())
          dir.mkdirs();
        File file = new File(logDir, fileName);
        if (!file.exists())
          file.createNewFile();
        // the file is started over once it would grow past 51200 bytes
        FileWriter writer;
        // buffer.length() counts characters while file.length() counts bytes. Example: a
        // 51000-byte file and a 300-character entry give 51300, which is over the limit, so the
        // file is truncated and then holds only the new entry.
        if (file.length() + buffer.length() <= 51200L)
          writer = new FileWriter(file, true);
        else
          writer = new FileWriter(file);
        // The finally block closes the writer even when write throws. That exception then reaches
        // the empty catch.
        try
        {
          writer.write(buffer.toString());
          writer.flush();
        }
        finally
        {
          writer.close();
        }
      }
      catch (Exception e)
      {
      }
    }
  }
}
