/*
 * Provides the module's blank-string check, which treats null, empty and whitespace-only strings
 * alike.
 */
package com.alipay.security.mobile.module.a;

/**
 * String checks shared by the module.
 */
public final class StringUtil
{
  /**
   * True for null, empty or only whitespace.
   */
  public static boolean isBlank(String str)
  {
    return str == null || str.trim().length() == 0;
  }
}
