/*
 * Lets a caller supply its own response, looked up by url, for a resource the page requests.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * 资源请求拦截器：返回 null 时由 WebView 自己加载该资源。此方法不在主线程调用
 */
public interface InterceptRequestInterceptor {
    WebResourceResponse shouldInterceptRequest(WebView view, String url);
}
