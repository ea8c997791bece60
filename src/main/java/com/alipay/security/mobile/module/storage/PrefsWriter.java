/*
 * Encrypts one value with AesUtil and stores it under a key in a named SharedPreferences file
 * through SharedPrefs.putAll.
 */
package com.alipay.security.mobile.module.storage;

import android.content.Context;

import com.alipay.security.mobile.module.a.a.AesUtil;
import com.alipay.security.mobile.module.a.StringUtil;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

public final class PrefsWriter
{
  public PrefsWriter()
  {
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
  }

  /**
   * A blank name or key, or a null context, skips the write. Errors from encryption or storage are
   * swallowed, so the caller cannot tell whether the value was saved. The lock is on
   * PrefsWriter.class.
   */
  public static synchronized void saveValue(Context context, String name, String key, String value)
  {
    if ((!StringUtil.isBlank(name)) && (!StringUtil.isBlank(key)) && (context != null))
    {
      try
      {
        String encrypted = AesUtil.encrypt(AesUtil.getKey(), value);
        Map<String, String> values = new HashMap<>();
        values.put(key, encrypted);
        SharedPrefs.putAll(context, name, values);
      }
      catch (Throwable e)
      {
      }
    }
  }
}
