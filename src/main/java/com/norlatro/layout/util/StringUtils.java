/*
 * Formats strings for display: it masks the middle of an identifier and renders counts in
 * parentheses capped at "(99+)".
 */
package com.norlatro.layout.util;

import android.text.TextUtils;

import com.ylwl.fixpatch.AntilazyLoad;

/**
 * 字符串处理类
 */
public class StringUtils {

    public StringUtils() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 中间字符进行替换"123****5678"
     */
    public static String maskMiddleChars(String cardno) {
        try {
            if (!TextUtils.isEmpty(cardno)) {
                // The regex keeps the first three and last four word characters and masks the
                // rest, e.g. "13812345678" becomes "138****5678". A run shorter than seven word
                // characters does not match and is left unchanged.
                cardno = cardno.replaceAll("(\\w{3})\\w*(\\w{4})", "$1****$2");
            }
        } catch (Exception ignored) {

        }
        return cardno;
    }

    /**
     * 获取字符串
     */
    public static String formatCountWithParens(int count) {
        // Only values above 99 are capped; 0 and negatives are printed as they are, e.g. -1 gives
        // "(-1)".
        return count > 99 ? "(99+)" : "(" + String.valueOf(count) + ")";
    }

    /**
     * 获取字符串
     */
    public static String formatCountHidingSingle(int count) {
        // Counts of 1 or less, including 0 and negatives, give an empty string; 5 gives "(5)" and
        // 120 gives "(99+)".
        return count > 99 ? "(99+)" : count <= 1 ? "" : "(" + count + ")";
    }
}
