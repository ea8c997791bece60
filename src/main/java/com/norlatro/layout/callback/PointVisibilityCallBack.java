/*
 * Passes a visibility constant such as View.VISIBLE or View.GONE straight through to the receiver.
 */
package com.norlatro.layout.callback;

/**
 * 红点显示回调，参数为 View 的 visibility 常量
 */
public interface PointVisibilityCallBack {
    void onShow(int visibility);
}
