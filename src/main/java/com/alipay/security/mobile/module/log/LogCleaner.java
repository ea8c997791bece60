/*
 * Reports the newest finished daily log through a LogUploader, then deletes older files from one
 * directory. startAsync runs deleteOldLogs on a new thread through CleanupTask, which passes any
 * exception to FileLogger.logException. File names are sorted as plain strings, so names of the
 * form yyyyMMdd.log run oldest first and the last one is the newest. deleteOldLogs is synchronized
 * on the instance, so overlapping runs on one cleaner take turns.
 */
package com.alipay.security.mobile.module.log;

import com.alipay.security.mobile.module.a.FileUtil;
import com.alipay.security.mobile.module.http.v2.LogUploader;
import com.ylwl.fixpatch.AntilazyLoad;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogCleaner
{
  private File logDir = null;
  private LogUploader uploader = null;

  public LogCleaner(String path, LogUploader uploader)
  {
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
    this.logDir = new File(path);
    this.uploader = uploader;
  }

  /**
   * Produces {"type":"id","error":content}. If a put throws, the empty string is returned instead.
   */
  private static String buildErrorJson(String content)
  {
    JSONObject json = new JSONObject();
    String str = "";
    try
    {
      json.put("type", "id");
      json.put("error", content);
    }
    catch (Exception e)
    {
      return str;
    }
    str = json.toString();
    return str;
  }

  final synchronized void deleteOldLogs()
    throws JSONException
  {
    int i = 0;
    // If the directory is missing, is not a directory or is empty, nothing is reported or deleted.
    if ((this.logDir != null) && (this.logDir.exists()) && (this.logDir.isDirectory()) && (this.logDir.list().length != 0))
    {
      List<String> fileNames = new ArrayList<>();
      String[] names = this.logDir.list();
      for (String name : names)
        fileNames.add(name);
      Collections.sort(fileNames);
      String latest = fileNames.get(fileNames.size() - 1);
      // count is how many files, taken from the start of the sorted list, will be deleted.
      int count = fileNames.size();
      Date now = Calendar.getInstance().getTime();
      // today's log is still being written, so the one before it is reported
      if (latest.equals(new SimpleDateFormat("yyyyMMdd").format(now) + ".log"))
      {
        // When today's file is the only one, the method returns without uploading or deleting
        // anything.
        if (fileNames.size() < 2)
          return;
        latest = fileNames.get(fileNames.size() - 2);
        count--;
      }
      // Example: sorted files A, B, C where C has today's name. latest becomes B and count becomes
      // 2. If the upload succeeds, A and B are deleted. If it fails, count drops to 1 and only A
      // is deleted. C is kept in both cases.
      String report = buildErrorJson(FileUtil.readText(this.logDir.getAbsolutePath(), latest));
      // keep the reported file when the upload failed
      if (!this.uploader.upload(report))
        count--;
      for (; i < count; i++)
      {
        String fileName = fileNames.get(i);
        new File(this.logDir, fileName).delete();
      }
    }
  }

  /**
   * Returns at once. Errors surface only through FileLogger.logException on the new thread.
   */
  public final void startAsync()
  {
    new Thread(new CleanupTask(this)).start();
  }
}
