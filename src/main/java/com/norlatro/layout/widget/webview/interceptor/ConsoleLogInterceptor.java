/*
 * Receives each console message the page writes, with its level and source.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.webkit.ConsoleMessage;

/**
 * 控制台日志拦截器：收到页面的 console 输出
 */
public interface ConsoleLogInterceptor {
    void onConsoleMessage(ConsoleMessage consoleMessage);
}
