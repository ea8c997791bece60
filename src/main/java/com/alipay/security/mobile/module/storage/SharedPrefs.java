package com.alipay.security.mobile.module.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ylwl.fixpatch.AntilazyLoad;

import java.util.Iterator;
import java.util.Map;

public final class SharedPrefs
{
  public SharedPrefs()
  {
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
  }

  /**
   * A null context throws here, so callers check it first.
   */
  public static String getString(Context context, String name, String key, String defValue)
  {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
  }

  public static void putAll(Context context, String name, Map<String, String> values)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    if (editor != null)
    {
      Iterator<String> iterator = values.keySet().iterator();
      while (iterator.hasNext())
      {
        String key = iterator.next();
        editor.putString(key, values.get(key));
      }
      // commit writes synchronously, and its result is ignored. Every key in values goes out in
      // this one commit.
      editor.commit();
    }
  }
}
