/*
 * Status interceptor that drives a ProgressBar: reset to zero and shown when a page starts, set to
 * each reported value while loading, and hidden when the page finishes.
 */
package com.norlatro.layout.widget.webview.impl;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norlatro.layout.widget.webview.interceptor.StatusInterceptor;

/**
 * 加载进度条：页面开始加载时显示，随进度更新，加载完成后隐藏。子类可重写这些方法（调用 super）
 */
public class LoadingViewImpl implements StatusInterceptor {
    private final ProgressBar mProgressBar;

    public LoadingViewImpl(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The bar is reset before it is shown, so the previous page's full bar is not visible at
        // the start of a new load.
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mProgressBar.setProgress(newProgress);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mProgressBar.setVisibility(View.GONE);
    }
}
