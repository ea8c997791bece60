/*
 * Thin wrapper over one private SharedPreferences file holding the SDK's plain, unencrypted
 * settings, under the key names defined here. getInstance builds a new wrapper on every call, and
 * each wrapper reads and writes the same file. All writes use apply, so they reach memory at once
 * and disk in the background.
 */
package com.norlatro.layout.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地配置(SharedPreferences)
 */
public class ChannelPrefs {
    /** 资源包初始化状态：0 未开始，1 进行中，2 完成，3 失败 */
    public static final String APP_RESOURCE_INIT_KEY = "APP_RESOURCE_INIT";
    /** 是否自动登录 */
    public static final String IS_AUTO_LOGIN_KEY = "IS_AUTO_LOGIN";
    /** 上次登录的账号 */
    public static final String LAST_LOGIN_NAME_KEY = "LAST_LOGIN_NAME";
    /** 是否已申请过权限 */
    public static final String REQUEST_PERMISSION_KEY = "REQUEST_PERMISSION";
    /** 是否已同意《个人信息保护指引》 */
    public static final String AGREE_PERSONAL_INFO_KEY = "AGREE_PERSONAL_INFO";
    /** 渠道参数 "Other" */
    public static final String DEFAULT_CHANNEL_KEY = "DEFAULT_CHANNEL";
    /** 福利活动上次选择的区服角色：用户名&&&区服&&&角色&&&区服名 */
    public static final String LAST_SELECT_SERVER_ROLE_KEY = "LAST_SELECT_SERVER_ROLE";

    /**
     * Every wrapper uses this file name, so all instances see the same values.
     */
    private static final String PREFS_NAME = "mixsdk_channel_prefs";

    private final SharedPreferences prefs;

    private ChannelPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences 由系统按文件名缓存，这里每次只包一层
     */
    public static ChannelPrefs getInstance(Context context) {
        return new ChannelPrefs(context);
    }

    public String loadKey(String key) {
        // A missing key gives "" and never null, so callers test with isEmpty, not a null check.
        return prefs.getString(key, "");
    }

    public void saveKey(String key, String value) {
        // apply returns before the disk write, but a read straight afterwards already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The caller's default applies only when the key is absent.
     */
    public boolean loadBooleanKey(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveBooleanKey(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int loadIntKey(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void saveIntKey(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Removes the key, so a later load returns "" or the given default.
     */
    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }
}
