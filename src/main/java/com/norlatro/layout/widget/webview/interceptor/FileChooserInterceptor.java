/*
 * Opens a picker for a page's file input and reports the chosen files through the given callback.
 * FileChooserImpl serves both the array callback and the older single-uri one.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 文件选择器(Input标签)拦截器。选择结束（包括取消）后必须回调 onReceiveValue，取消时传 null
 */
public interface FileChooserInterceptor {
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * 旧版 WebView 的文件选择入口
     */
    void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture);
}
