/*
 * A lazily created singleton whose init does nothing; getInstance is synchronized, so concurrent
 * first calls share one instance.
 */
package com.dranolix.gamesdk.component;

/**
 * 应用信息。OUniSDKManager.init 启动它；本版本没有需要准备的内容。
 */
public class AppInfo {

    private static AppInfo instance;

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public void init() {
    }
}
