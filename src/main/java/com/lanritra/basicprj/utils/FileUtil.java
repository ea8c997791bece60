/*
 * Reads one value from the channel config in assets on each call.
 */
package com.lanritra.basicprj.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class FileUtil {

    /** 渠道配置文件（assets，key=value） */
    public static final String CONFIG_FILE = "CsdkConfig.ini";

    /**
     * 读取渠道配置；没有该项或读取失败时返回 ""
     */
    public static String getStrConfigFassets(Context context, String key) {
        // The asset is opened and parsed anew on every call; a missing file also ends in "".
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            Properties properties = new Properties();
            // Read through a UTF-8 reader, so non-Latin values load correctly; Properties.load on
            // a raw stream would assume ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            // Surrounding spaces are trimmed; a missing key gives "".
            return properties.getProperty(key, "").trim();
        } catch (Exception e) {
            return "";
        }
    }
}
