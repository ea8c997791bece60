/*
 * A lazily created singleton whose init does nothing; getInstance is synchronized, so every caller
 * shares a single instance.
 */
package com.dranolix.gamesdk.component;

/**
 * 数据上报。OUniSDKManager.init 启动它；本版本没有需要准备的内容。
 */
public class ReportManager {

    private static ReportManager instance;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void init() {
    }
}
