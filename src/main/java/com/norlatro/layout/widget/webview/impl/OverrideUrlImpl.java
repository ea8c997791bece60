/*
 * Handles every in-page navigation itself. Web urls are reloaded in the same WebView with a
 * Referer header. Other schemes are parsed as intents and started from the activity, and a failure
 * there is only logged.
 */
package com.norlatro.layout.widget.webview.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pudding.log.Logger;
import com.norlatro.layout.util.UrlUtil;

import java.util.HashMap;

/**
 * 重载页面内的每一个跳转：网页地址带上 Referer 头重新加载，其他协议（weixin://、alipays://、
 * intent:// 等）交给手机上能打开它的应用。子类可重写 shouldOverrideUrlLoading（调用 super）。
 */
public class OverrideUrlImpl {
    private final Activity mActivity;
    // Referer 头的值：起始地址的 scheme 加 host
    private String mReferer;

    public OverrideUrlImpl(Activity activity, String referer) {
        mActivity = activity;
        mReferer = referer;
    }

    /**
     * Returns true when the navigation is handled here, which is every case: the WebView then does
     * not load the url itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // An empty url is swallowed: true is returned, so the WebView loads nothing.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // Without a starting host, the first navigated url supplies the Referer and keeps it.
        if (TextUtils.isEmpty(mReferer)) {
            // The Referer is set only once; every later url reuses it.
            mReferer = UrlUtil.getHostName(url);
        }
        Logger.d("即将跳转url为：" + url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HashMap<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", mReferer);
            view.loadUrl(url, extraHeaders);
            return true;
        }
        try {
            // BROWSABLE and no component or selector make the intent resolve like a browser link,
            // not to an explicit component the url may name.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // Any failure, including no app that matches, is caught and logged. True is still
            // returned, so the WebView never tries to load the non-web url.
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Logger.e("没有可以打开该链接的应用：" + url);
        }
        return true;
    }
}
