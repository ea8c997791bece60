/*
 * Receives each page title; TitleImpl shows the non-empty ones in a TextView.
 */
package com.norlatro.layout.widget.webview.interceptor;

/**
 * 标题拦截器：收到页面标题
 */
public interface TitleInterceptor {
    void setTitle(String title);
}
