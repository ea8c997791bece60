/*
 * A single notification with no arguments, fired when the account logs out.
 */
package com.norlatro.layout.callback;

/**
 * 注销账号(登出)回调
 */
public interface LogoutAccountCallBack {
    void onLogout();
}
