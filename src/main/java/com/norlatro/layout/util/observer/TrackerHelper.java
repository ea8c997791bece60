/*
 * A single shared Observable that pushes a gift-claim result string to all registered observers
 * through trackGiftClaim.
 */
package com.norlatro.layout.util.observer;

import java.util.Observable;

/**
 * 账号相关事件的观察对象：领取礼包等改变了账号数据的操作在这里发出通知，个人中心收到 "success" 后重新加载用户信息
 */
public class TrackerHelper extends Observable {

    private static final TrackerHelper instance = new TrackerHelper();

    private TrackerHelper() {
    }

    public static TrackerHelper getInstance() {
        return instance;
    }

    /**
     * 礼包领取结果
     *
     * @param result 领取成功为 "success"
     */
    public void trackGiftClaim(String result) {
        // Marks the state as changed first, because notifyObservers does nothing unless the object
        // is marked changed.
        setChanged();
        notifyObservers(result);
    }
}
