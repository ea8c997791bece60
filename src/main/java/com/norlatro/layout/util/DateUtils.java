/*
 * Static helpers for counting characters, parsing "yyyy-MM-dd" dates, and formatting second-based
 * timestamps and amounts. Each call builds its own SimpleDateFormat in the default locale and time
 * zone, so the methods share no state.
 */
package com.norlatro.layout.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与金额的格式化。日期为 "yyyy-MM-dd"，时间戳为秒。
 */
public class DateUtils {

    /** 字符数（按 Unicode 码点计）。 */
    public static int countChars(String text) {
        // Counts code points, so an emoji stored as a surrogate pair counts as 1 where length()
        // would give 2.
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /** "yyyy-MM-dd" 转为日期，无法解析时为当前时间。 */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
        } catch (ParseException | NullPointerException e) {
            // A null or unparsable input yields the current time, so parseDateToMillis then
            // returns now rather than a midnight value.
            return new Date();
        }
    }

    /** "yyyy-MM-dd" 当天零点的毫秒数。 */
    public static long parseDateToMillis(String date) {
        return parseDate(date).getTime();
    }

    /** 秒转为 "yyyy-MM-dd"。 */
    public static String formatDay(long seconds) {
        // The input is in seconds; multiplying by 1000 in long arithmetic gives the milliseconds
        // that Date expects.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** 秒转为 "yyyy-MM-dd HH:mm"。 */
    public static String formatDateTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** 金额去掉多余的 0：10.0 为 "10"，9.50 为 "9.5"。 */
    public static String formatNumber(double number) {
        // Going through String.valueOf keeps the decimal as it prints, e.g. 9.5 stays 9.5 rather
        // than becoming the double's long binary expansion.
        BigDecimal value = new BigDecimal(String.valueOf(number)).stripTrailingZeros();
        // stripTrailingZeros can leave a negative scale, e.g. 100.0 becomes 1E+2; setScale(0)
        // brings it back to 100 with scale 0.
        return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
    }
}
