package com.alipay.security.mobile.module.storage;

import com.ylwl.fixpatch.AntilazyLoad;

public final class SystemProps
{
  public SystemProps()
  {
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
  }

  /**
   * Removes key from the system properties and returns "" whether or not that throws.
   */
  public static String clearProperty(String key)
  {
    try
    {
      System.clearProperty(key);
      return "";
    }
    catch (Throwable e)
    {
    }
    return "";
  }
}
