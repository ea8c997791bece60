/*
 * A single shared Observable that pushes one result string to every registered observer through
 * postResult.
 */
package com.norlatro.layout.util.observable;

import java.util.Observable;

/**
 * 资源包初始化的结果（"success" / "fail"）：onAppCreate 的后台初始化与等它的 auth 之间的通知。
 */
public class ResourceInitObservable extends Observable {

    private static final ResourceInitObservable INSTANCE = new ResourceInitObservable();

    private ResourceInitObservable() {
    }

    public static ResourceInitObservable getInstance() {
        return INSTANCE;
    }

    public void postResult(String result) {
        // Observable notifies only after it is marked changed, so without this call
        // notifyObservers would reach no one.
        setChanged();
        notifyObservers(result);
    }
}
