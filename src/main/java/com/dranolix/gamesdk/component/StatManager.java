/*
 * A lazily created singleton whose init does nothing; getInstance is synchronized, so concurrent
 * first calls still yield one instance.
 */
package com.dranolix.gamesdk.component;

/**
 * 统计。OUniSDKManager.init 启动它；本版本没有需要准备的内容。
 */
public class StatManager {

    private static StatManager instance;

    public static synchronized StatManager getInstance() {
        if (instance == null) {
            instance = new StatManager();
        }
        return instance;
    }

    public void init() {
    }
}
