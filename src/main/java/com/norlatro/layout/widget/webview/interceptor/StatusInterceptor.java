/*
 * Follows one page load from start through progress updates to finish; LoadingViewImpl shows these
 * steps on a progress bar.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 状态拦截器：页面开始加载、加载进度（0 ~ 100）与加载完成
 */
public interface StatusInterceptor {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onProgressChanged(WebView view, int newProgress);

    void onPageFinished(WebView view, String url);
}
