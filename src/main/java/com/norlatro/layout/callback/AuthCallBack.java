/*
 * Reports only whether auth succeeded, with no detail about why it failed.
 */
package com.norlatro.layout.callback;

/**
 * 初始化(auth)结果回调，由游戏传入 MixSDK.auth
 */
public interface AuthCallBack {
    void onAuthSuccess();

    void onAuthFailed();
}
