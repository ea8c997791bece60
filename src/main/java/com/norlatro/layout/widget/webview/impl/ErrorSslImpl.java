/*
 * SSL error interceptor that logs the error and always cancels the load, never proceeding on a
 * certificate that failed validation.
 */
package com.norlatro.layout.widget.webview.impl;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.pudding.log.Logger;
import com.norlatro.layout.widget.webview.interceptor.ErrorSslInterceptor;

/**
 * SSL证书错误处理：与支付页、H5页一样，证书校验失败一律取消加载，页面不会在失败的校验下显示
 */
public class ErrorSslImpl implements ErrorSslInterceptor {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.e("SSL证书错误：" + error);
        handler.cancel();
    }
}
