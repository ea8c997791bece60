/*
 * Shows and hides the full-screen view a page asks for; the callback tells the WebView when that
 * view is dismissed.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * 自定义视图拦截器：页面要求全屏显示（如视频播放）与退出全屏
 */
public interface CustomViewInterceptor {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();
}
