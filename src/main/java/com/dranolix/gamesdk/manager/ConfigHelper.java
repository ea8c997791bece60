/*
 * Loads the SDK's key=value settings from an asset file into an SDKConfigData held by a singleton.
 * init must run before getConfigData, which returns only what the last init loaded and ignores its
 * argument. Each init replaces the previous data, and a failed load still gives an empty, non-null
 * data object.
 */
package com.dranolix.gamesdk.manager;

import android.app.Activity;
import android.content.Context;

import com.dranolix.gamesdk.model.SDKConfigData;
import com.pudding.log.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 assets 中的SDK配置文件（OUniConfig.ini，key=value）
 */
public class ConfigHelper {

    public static final String CONFIG_FILE = "OUniConfig.ini";

    private static ConfigHelper instance;
    private SDKConfigData configData;

    public static synchronized ConfigHelper getInstance() {
        if (instance == null) {
            instance = new ConfigHelper();
        }
        return instance;
    }

    /**
     * Loads the file anew, so each init starts from the file's values.
     */
    public void init(Activity activity) {
        configData = load(activity);
    }

    /**
     * The data loaded by init; null before it.
     */
    public SDKConfigData getConfigData(Activity activity) {
        return configData;
    }

    /**
     * A missing or unreadable file gives empty data, so every getter answers its default.
     */
    private static SDKConfigData load(Context context) {
        SDKConfigData data = new SDKConfigData();
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            Properties properties = new Properties();
            // Reading through a UTF-8 reader keeps non-Latin values intact, which Properties.load
            // on a raw stream would decode as ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            for (String key : properties.stringPropertyNames()) {
                // Values are trimmed of surrounding whitespace; keys are stored as Properties
                // parsed them.
                data.put(key, properties.getProperty(key).trim());
            }
        } catch (Exception e) {
            // An open or parse error is thrown before the loop runs, so the data returned is empty
            // and only a log line records the failure.
            Logger.e("ConfigHelper: " + CONFIG_FILE + " " + e.getMessage());
        }
        return data;
    }
}
