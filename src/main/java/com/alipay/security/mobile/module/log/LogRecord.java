/*
 * Turns seven strings given at construction into one comma-separated line. The line is led by a
 * timestamp taken when toString is called, not when the record is created. The fields are set only
 * in the constructor.
 */
package com.alipay.security.mobile.module.log;

import com.alipay.security.mobile.module.a.StringUtil;
import com.ylwl.fixpatch.AntilazyLoad;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class LogRecord
{
  private String category;
  private String code;
  private String detail1;
  private String detail2;
  private String detail3;
  private String level;
  private String module;

  public LogRecord(String category, String level, String module, String code, String detail1, String detail2, String detail3)
  {
    // never runs; only keeps a reference to the patch loader class
    if (Boolean.FALSE)
      System.out.println(AntilazyLoad.class);
    this.category = category;
    this.level = level;
    this.module = module;
    this.code = code;
    this.detail1 = detail1;
    this.detail2 = detail2;
    this.detail3 = detail3;
  }

  @Override
  public final String toString()
  {
    // The yyyyMMddHHmmssSSS pattern gives a 17-digit timestamp.
    StringBuffer buffer = new StringBuffer(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime()));
    buffer.append("," + this.category);
    buffer.append("," + this.level);
    buffer.append("," + this.module);
    buffer.append("," + this.code);
    // details are cut to their first 20 characters
    if ((!StringUtil.isBlank(this.detail1)) && (this.detail1.length() >= 20))
      buffer.append("," + this.detail1.substring(0, 20));
    else
      buffer.append("," + this.detail1);
    // Example: a 25-character detail keeps characters 0 to 19. A detail of exactly 20 characters
    // is kept whole, because substring(0, 20) returns all of it.
    if ((!StringUtil.isBlank(this.detail2)) && (this.detail2.length() >= 20))
      buffer.append("," + this.detail2.substring(0, 20));
    else
      buffer.append("," + this.detail2);
    if ((!StringUtil.isBlank(this.detail3)) && (this.detail3.length() >= 20))
      buffer.append("," + this.detail3.substring(0, 20));
    else
      buffer.append("," + this.detail3);
    // The result has eight fields: the timestamp and the seven values. A comma inside any value
    // adds further fields.
    return buffer.toString();
  }
}
