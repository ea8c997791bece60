/*
 * A lazily created singleton whose init does nothing; getInstance is synchronized, so every caller
 * receives the same instance.
 */
package com.dranolix.gamesdk.component;

/**
 * 登录管理。OUniSDKManager.init 启动它；本版本没有需要准备的内容。
 */
public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void init() {
    }
}
