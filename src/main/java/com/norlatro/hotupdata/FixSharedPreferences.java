/*
 * Stores the hot-update module's string values in one private SharedPreferences file.
 */
package com.norlatro.hotupdata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 热更新模块的本地记录(SharedPreferences)：patch_path_now 为当前补丁目录，
 * patch_path_updata_status 为补丁状态(3 为补丁可用)
 */
public class FixSharedPreferences {
    /**
     * Name of the preferences file that holds all keys.
     */
    private static final String PREFS_NAME = "mixsdk_fix_prefs";

    private final SharedPreferences prefs;

    private FixSharedPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences 由系统按文件名缓存，这里每次只包一层
     */
    public static FixSharedPreferences getInstance(Context context) {
        // Every call makes a new, cheap wrapper.
        return new FixSharedPreferences(context);
    }

    public String loadKey(String key) {
        // A missing key reads as "", never null.
        return prefs.getString(key, "");
    }

    public void saveKey(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // loadKey already sees the value.
        prefs.edit().putString(key, value).apply();
    }
}
