/*
 * Three login outcomes. Only success carries the resulting UserInfo.
 */
package com.norlatro.layout.callback;

import com.norlatro.layout.bean.UserInfo;

/**
 * 登录结果回调，由游戏传入 MixSDK.login
 */
public interface LoginCallBack {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFail();

    void onLoginCancel();
}
