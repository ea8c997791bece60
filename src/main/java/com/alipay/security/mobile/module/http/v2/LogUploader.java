package com.alipay.security.mobile.module.http.v2;

/**
 * The uploader that LogCleaner reports a day's log through; the module's caller hands it in.
 */
public interface LogUploader
{
  /**
   * Sends the report; true when it went through.
   */
  boolean upload(String report);
}
