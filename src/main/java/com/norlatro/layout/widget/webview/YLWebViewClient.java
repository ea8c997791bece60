/*
 * Routes each WebViewClient callback to a pluggable interceptor kept in a field. Page start, page
 * finish and main-frame errors always run the default handling first and then notify the
 * interceptor. SSL errors, resource requests and url overrides give the interceptor the whole
 * decision, and fall back to WebViewClient only while its field is null. The package-private
 * setters and removers swap or clear each handler at any time. After removeAll clears all five,
 * every callback behaves like a plain WebViewClient.
 */
package com.norlatro.layout.widget.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlatro.layout.widget.webview.impl.OverrideUrlImpl;
import com.norlatro.layout.widget.webview.interceptor.ErrorInterceptor;
import com.norlatro.layout.widget.webview.interceptor.ErrorSslInterceptor;
import com.norlatro.layout.widget.webview.interceptor.InterceptRequestInterceptor;
import com.norlatro.layout.widget.webview.interceptor.StatusInterceptor;

/**
 * WebViewClient that forwards each callback to an optional interceptor, like YLWebChromeClient.
 * While a field is null the default WebViewClient handling applies. YLWebView sets the
 * interceptors.
 */
public class YLWebViewClient extends WebViewClient {
    // 错误拦截器
    private ErrorInterceptor errorInterceptor;
    // SSL证书错误拦截器
    private ErrorSslInterceptor errorSslInterceptor;
    // 资源请求拦截器
    private InterceptRequestInterceptor interceptRequestInterceptor;
    // Url重载拦截器
    private OverrideUrlImpl overrideUrlInterceptor;
    // 状态拦截器
    private StatusInterceptor statusInterceptor;

    /**
     * 页面开始加载
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The default handling always runs and the interceptor only adds to it, so a null field
        // changes nothing here.
        super.onPageStarted(view, url, favicon);
        if (statusInterceptor != null) {
            statusInterceptor.onPageStarted(view, url, favicon);
        }
    }

    /**
     * 页面加载完成
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (statusInterceptor != null) {
            statusInterceptor.onPageFinished(view, url);
        }
    }

    /**
     * 主页面加载出错。From API 23 the WebResourceRequest overload calls this one for the main frame
     * only, so a failed image or script does not replace the page.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The interceptor gets only the view and the failing url; the error code and description
        // go to super but are not passed on.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (errorInterceptor != null) {
            errorInterceptor.onErrorPage(view, failingUrl);
        }
    }

    /**
     * SSL证书错误。Without an interceptor the default handling cancels the load.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The interceptor replaces super instead of following it, so it alone chooses whether to
        // proceed or cancel on the handler.
        if (errorSslInterceptor != null) {
            errorSslInterceptor.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * 资源请求，运行在 WebView 的后台线程
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A set interceptor takes over completely: its own null return, not super's, is then what
        // lets the WebView load the resource itself.
        if (interceptRequestInterceptor != null) {
            return interceptRequestInterceptor.shouldInterceptRequest(view, url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * 页面内跳转。The WebResourceRequest overload calls this one by default.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A set interceptor's answer is final; OverrideUrlImpl returns true for every url, so
        // while it is installed the WebView never loads a navigation on its own.
        if (overrideUrlInterceptor != null) {
            return overrideUrlInterceptor.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Clears every handler, so each callback then takes only its WebViewClient default path.
     */
    void removeAll() {
        removeErrorInterceptor();
        removeErrorSslInterceptor();
        removeInterceptRequestInterceptor();
        removeOverrideUrlInterceptor();
        removeStatusInterceptor();
    }

    void removeErrorInterceptor() {
        errorInterceptor = null;
    }

    void removeErrorSslInterceptor() {
        errorSslInterceptor = null;
    }

    void removeInterceptRequestInterceptor() {
        interceptRequestInterceptor = null;
    }

    void removeOverrideUrlInterceptor() {
        overrideUrlInterceptor = null;
    }

    void removeStatusInterceptor() {
        statusInterceptor = null;
    }

    /**
     * Replaces any earlier interceptor; passing null has the same effect as
     * removeErrorInterceptor.
     */
    void setErrorInterceptor(ErrorInterceptor interceptor) {
        this.errorInterceptor = interceptor;
    }

    void setErrorSslInterceptor(ErrorSslInterceptor interceptor) {
        this.errorSslInterceptor = interceptor;
    }

    void setInterceptRequestInterceptor(InterceptRequestInterceptor interceptor) {
        this.interceptRequestInterceptor = interceptor;
    }

    void setOverrideUrlInterceptor(OverrideUrlImpl interceptor) {
        this.overrideUrlInterceptor = interceptor;
    }

    void setStatusInterceptor(StatusInterceptor interceptor) {
        this.statusInterceptor = interceptor;
    }
}
