/*
 * Holds config values as strings in a HashMap, keyed by name; entries can be overwritten or
 * removed after loading. getString returns null both for a missing key and for a key stored with
 * null. contains tells these two cases apart.
 */
package com.dranolix.gamesdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK配置数据：配置文件的键值，可被接入参数覆盖。contains 判断的是键。
 */
public class SDKConfigData {

    private final Map<String, String> values = new HashMap<>();

    public String getString(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
