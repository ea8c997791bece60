/*
 * Reads a file under the shared storage root, splitting its path into folder and name for
 * FileUtil.readText, so a missing file gives an empty string.
 */
package com.alipay.security.mobile.module.storage;

import android.os.Environment;

import com.alipay.security.mobile.module.a.FileUtil;

import java.io.File;

/**
 * Files kept on the shared storage.
 */
public final class ExternalStorage
{
  /**
   * The content of the file at path under the shared storage's root, or "" when there is none.
   */
  public static String readFile(String path)
  {
    // The path is taken relative to the root; for example, .SystemConfig/channel becomes the
    // folder root/.SystemConfig and the name channel.
    File file = new File(Environment.getExternalStorageDirectory(), path);
    return FileUtil.readText(file.getParent(), file.getName());
  }
}
