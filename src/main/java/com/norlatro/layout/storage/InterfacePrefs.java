/*
 * Holds the interface map sent by the server, from name to address or config value, in a singleton
 * HashMap backed by its own SharedPreferences file. saveInterfaces replaces both the map and the
 * file. If the map is still empty when getString runs, it first reloads everything from the file
 * through MixSDK's application context. Both methods are synchronized on the singleton, so a
 * reload and a save never interleave.
 */
package com.norlatro.layout.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlatro.layout.main.MixSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器下发的接口列表：接口名 -> 地址(如 LOGIN、PAY)，以及一些配置值
 * (如 USER_AGREEMENT、PRIVACY_AGREEMENT、String_Auth_Center_Appid)。
 * 初始化时由接口列表请求保存，同时写入本地，进程重启后从本地读回
 */
public class InterfacePrefs {
    private static final String PREFS_NAME = "mixsdk_interface_prefs";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final InterfacePrefs instance = new InterfacePrefs();

    private final Map<String, String> interfaces = new HashMap<>();

    private InterfacePrefs() {
    }

    public static InterfacePrefs getInstance() {
        return instance;
    }

    /**
     * 保存接口列表(替换原有的列表)
     */
    public synchronized void saveInterfaces(Context context, Map<String, String> list) {
        interfaces.clear();
        interfaces.putAll(list);
        // clear on the editor removes keys that are absent from the new list, so nothing stale
        // survives a restart.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear();
        for (Map.Entry<String, String> entry : list.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply writes in the background, but the in-memory map is already updated for readers.
        editor.apply();
    }

    /**
     * 取接口地址或配置值
     *
     * @return 没有该项时返回 ""
     */
    public synchronized String getString(String name) {
        // The file is reloaded only while the map is empty. With no application context yet, every
        // lookup returns "".
        if (interfaces.isEmpty() && MixSDK.getApplicationContext() != null) {
            Map<String, ?> saved = MixSDK.getApplicationContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll();
            for (Map.Entry<String, ?> entry : saved.entrySet()) {
                // String.valueOf keeps non-string values readable, and turns a null value into the
                // text "null".
                interfaces.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        String value = interfaces.get(name);
        // A missing name gives "", so callers such as the OSS getters never see null.
        return value == null ? "" : value;
    }
}
