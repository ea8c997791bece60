package com.alipay.security.mobile.module.storage;

import com.alipay.security.mobile.module.a.StringUtil;
import com.ylwl.fixpatch.AntilazyLoad;

import java.io.File;

public final class SystemConfigReader
{
  public SystemConfigReader()
  {
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
  }

  public static String readConfig(String name)
  {
    String value = "";
    try
    {
      value = System.getProperty(name);
    }
    catch (Throwable e)
    {
    }
    // When value is blank, the file of that name under .SystemConfig is read.
    return StringUtil.isBlank(value) ? ExternalStorage.readFile(".SystemConfig" + File.separator + name) : value;
  }
}
