package com.alipay.security.mobile.module.a;

/**
 * String checks shared by the module.
 */
public final class a_2
{
  /**
   * True for null, empty or only whitespace.
   */
  public static boolean a(String str)
  {
    return str == null || str.trim().length() == 0;
  }
}
