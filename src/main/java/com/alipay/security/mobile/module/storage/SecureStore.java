package com.alipay.security.mobile.module.storage;

import android.content.Context;

import com.alipay.security.mobile.module.a.a.AesUtil;
import com.alipay.security.mobile.module.a.StringUtil;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

public class SecureStore
{
  public SecureStore()
  {
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
  }

  /**
   * Returns null when the inputs fail the checks, when the stored text is blank, or
   * when anything throws. The lock is on SecureStore.class, which PrefsWriter does not share.
   */
  public static String readSecure(Context context, String name, String key)
  {
    String value = null;
    synchronized (SecureStore.class)
    {
      if ((context != null) && (!StringUtil.isBlank(name)) && (!StringUtil.isBlank(key)))
      {
        try
        {
          String stored = SharedPrefs.getString(context, name, key, "");
          if (!StringUtil.isBlank(stored))
            value = AesUtil.decrypt(AesUtil.getKey(), stored);
        }
        catch (Throwable e)
        {
        }
      }
      return value;
    }
  }

  public static void writeSecure(Context context, String name, String key, String value)
  {
    synchronized (SecureStore.class)
    {
      if ((!StringUtil.isBlank(name)) && (!StringUtil.isBlank(key)) && (context != null))
      {
        try
        {
          // Only this key is put, so other keys in the same preferences file stay unchanged. Every
          // failure is swallowed.
          String encrypted = AesUtil.encrypt(AesUtil.getKey(), value);
          Map<String, String> values = new HashMap<>();
          values.put(key, encrypted);
          SharedPrefs.putAll(context, name, values);
        }
        catch (Throwable e)
        {
        }
      }
      return;
    }
  }
}
