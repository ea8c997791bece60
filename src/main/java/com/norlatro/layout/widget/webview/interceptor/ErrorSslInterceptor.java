/*
 * Decides how a certificate error ends. ErrorSslImpl always cancels, and YLWebViewClient skips its
 * default handling while one is set.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * SSL证书错误拦截器：必须调用 handler.proceed() 或 handler.cancel() 之一
 */
public interface ErrorSslInterceptor {
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
