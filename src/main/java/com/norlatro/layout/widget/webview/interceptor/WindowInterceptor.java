/*
 * Handles a page opening a new window or closing one; onCloseWindow receives the WebView that
 * asked to close.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.os.Message;
import android.webkit.WebView;

/**
 * 窗口拦截器：页面打开新窗口（Target=_blank）与关闭窗口（window.close）
 */
public interface WindowInterceptor {
    /**
     * 接手新窗口后须把新的 WebView 放进 resultMsg.obj（WebView.WebViewTransport）并发送 resultMsg
     */
    void onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onCloseWindow(WebView window);
}
