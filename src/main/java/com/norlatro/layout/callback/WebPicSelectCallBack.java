package com.norlatro.layout.callback;

/**
 * 网页选择图片的回调(悬浮窗关闭时清空)
 */
public interface WebPicSelectCallBack {
}
