/*
 * Turns a list of name-value pairs into a URL query string that begins with '?', and logs the list
 * before and after the conversion.
 */
package com.norlatro.layout.util;

import android.text.TextUtils;

import com.pudding.log.Logger;
import com.pudding.net28.http.NameValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;

public class QueryStringBuilder {
    /**
     * 将参数列表拼接为查询字符串
     *
     * @param data
     * @return ?name1=value1&name2=value2
     */
    public static String buildQueryString(ArrayList<NameValuePair> data) {

        StringBuilder paramBuilder = new StringBuilder();
        try {
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (i == 0) {
                        // Only values are URL-encoded as UTF-8, while names are appended as given
                        // and an empty value becomes "name=". For example, pairs (a,"x y") and
                        // (b,"") give "?a=x+y&b=".
                        paramBuilder.append("?").append(data.get(i).getName()).append("=").append(TextUtils.isEmpty(data.get(i).getValue())?"":URLEncoder.encode(data.get(i).getValue(), "UTF-8"));
                    } else {
                        paramBuilder.append("&").append(data.get(i).getName()).append("=").append(TextUtils.isEmpty(data.get(i).getValue())?"":URLEncoder.encode(data.get(i).getValue(), "UTF-8"));
                    }
                }

                try {
                    // 转换前的参数:
                    Logger.i("  参数转换前为：   " + data);
                    // 转换后的参数:
                    Logger.i("  参数转换后为：   " + paramBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Logger.i("  传入参数为null：   " + data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" for null or empty input, and returns the part built so far if encoding
        // throws.
        return paramBuilder.toString();
    }
}
