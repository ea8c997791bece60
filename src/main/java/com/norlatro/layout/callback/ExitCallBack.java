/*
 * A single hook that ExitDialog calls once the player confirms leaving.
 */
package com.norlatro.layout.callback;

/**
 * 退出游戏回调
 */
public interface ExitCallBack {
    void onExit();
}
