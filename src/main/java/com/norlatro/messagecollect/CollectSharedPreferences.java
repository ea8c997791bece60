/*
 * Thin wrapper over one private preferences file that stores string and long settings for the
 * collect module. Each write is applied asynchronously.
 */
package com.norlatro.messagecollect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据上报模块的本地配置(SharedPreferences)
 */
public class CollectSharedPreferences {
    /** 首次激活的时间 */
    public static final String APP_ACTIVE_FIRST_TIME = "APP_ACTIVE_FIRST_TIME";
    /** 上报用的渠道 */
    public static final String CHANNEL = "CHANNEL";

    private static final String PREFS_NAME = "mixsdk_collect_prefs";

    private final SharedPreferences prefs;

    private CollectSharedPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences 由系统按文件名缓存，这里每次只包一层
     */
    public static CollectSharedPreferences getInstance(Context context) {
        return new CollectSharedPreferences(context);
    }

    public String loadKey(String key) {
        // A missing key gives an empty string instead of null, so callers can test the result with
        // TextUtils.isEmpty.
        return prefs.getString(key, "");
    }

    public void saveKey(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right
        // afterwards already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public long loadLongKey(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void saveLongKey(String key, long value) {
        // Long values use the same asynchronous write; loadLongKey returns the caller's default
        // until one has been saved.
        prefs.edit().putLong(key, value).apply();
    }
}
