/*
 * Notified with the failing url when a page fails to load.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.webkit.WebView;

/**
 * 错误拦截器：主页面加载失败（或标题表明是错误页）时调用，url 为出错的地址
 */
public interface ErrorInterceptor {
    void onErrorPage(WebView view, String url);
}
