/*
 * Two independent WebView helpers. initSettings applies one shared configuration to a WebSettings
 * object. clearCookies wipes cookies and all web storage on the process-wide CookieManager and
 * WebStorage.
 */
package com.norlatro.layout.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebStorage;

/**
 * SDK 网页（支付页、协议、悬浮窗 H5）的公共设置，以及切换账号时清除网页的登录数据。
 */
public class WebSettingsUtils {

    /** 脚本、DOM 存储、自适应缩放，https 页面允许加载 http 资源（支付页的图片）。 */
    public static void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");
        // setMixedContentMode exists only from API 21; older WebViews already allow mixed content
        // by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /** 清除 Cookie 与网页存储，上一个账号的网页登录态不带到新账号。 */
    public static void clearCookies(Context context, ValueCallback<Boolean> callback) {
        // removeAllCookies is asynchronous and reports through the callback; flush then asks for
        // the cookie store to be written to disk.
        CookieManager.getInstance().removeAllCookies(callback);
        CookieManager.getInstance().flush();
        // Removes localStorage and other web storage for all origins.
        WebStorage.getInstance().deleteAllData();
    }
}
