/*
 * Keeps one eagerly created instance and reads the app's versionName from the PackageManager.
 */
package com.alipay.security.mobile.module.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ylwl.fixpatch.AntilazyLoad;

public final class AppVersionHolder
{
  private static AppVersionHolder instance = new AppVersionHolder();

  private AppVersionHolder()
  {
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
  }

  public static AppVersionHolder getInstance()
  {
    return instance;
  }

  public static String getVersionName(Context context)
  {
    // "0.0.0" is returned when the lookup throws. For example, a null context raises a
    // NullPointerException, which the catch handles.
    String str = "0.0.0";
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_INSTRUMENTATION);
      // If the package declares no version name, versionName is null and null is returned instead
      // of the default.
      str = packageInfo.versionName;
      return str;
    }
    catch (Exception e)
    {
    }
    return str;
  }
}
