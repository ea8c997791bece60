/*
 * Error interceptor that swaps a failed main page for a bundled error page and keeps the failed
 * address for a later reload.
 */
package com.norlatro.layout.widget.webview.impl;

import android.content.Context;
import android.webkit.WebView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.widget.webview.interceptor.ErrorInterceptor;

/**
 * 自定义错误页面：加载失败时显示 assets 里的 NorlaTroWebError.html，并记下出错的地址。
 * 错误页通过 window.obj.reloadURL() 请求重新加载，页面的 JS 桥再从 getReloadURL() 取回该地址。
 */
public class ErrorPageImpl implements ErrorInterceptor {
    private static final String ERROR_PAGE = "NorlaTroWebError.html";

    private final Context mContext;
    // 出错页面的地址，没有出错前为 null
    private String mReloadURL;

    public ErrorPageImpl(Context context) {
        mContext = context;
    }

    @Override
    public void onErrorPage(WebView view, String url) {
        // The asset path is looked up on every failure so it can be compared with the failing url
        // below.
        String errorPage = ReflectResource.getInstance(mContext).getAssetsFilePath(ERROR_PAGE);
        // If the error page itself fails, neither the saved address is replaced nor the error page
        // loaded again, so a failure cannot loop.
        if (errorPage.equals(url)) {
            return;
        }
        // The address is saved before the error page loads, so getReloadURL already returns it
        // when that page's script asks.
        mReloadURL = url;
        view.loadUrl(errorPage);
    }

    public String getReloadURL() {
        return mReloadURL;
    }
}
