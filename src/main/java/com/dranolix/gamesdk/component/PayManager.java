/*
 * A lazily created singleton whose init does nothing; getInstance is synchronized, so concurrent
 * first calls create only one instance.
 */
package com.dranolix.gamesdk.component;

/**
 * 支付管理。OUniSDKManager.init 启动它；本版本没有需要准备的内容。
 */
public class PayManager {

    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void init() {
    }
}
