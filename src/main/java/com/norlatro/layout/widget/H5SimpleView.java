/*
 * Wraps one YLWebView and a centred spinner and loads a single url lazily: setPageSelected(true)
 * starts the first load and resumes the view, and setPageSelected(false) pauses it. Load errors go
 * to ErrorPageImpl, which JsBridge later asks for the url to reload. The spinner is driven by
 * LoadingViewImpl through the status interceptor.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.widget.webview.YLWebView;
import com.norlatro.layout.widget.webview.impl.ErrorPageImpl;
import com.norlatro.layout.widget.webview.impl.ErrorSslImpl;
import com.norlatro.layout.widget.webview.impl.LoadingViewImpl;

/**
 * 公告列表的一页：显示一条公告的网页。The page loads its url the first time it is shown, and the web
 * view is paused while another page is shown.
 */
public class H5SimpleView extends FrameLayout {
    private final String mUrl;
    private final YLWebView mWebView;
    private final ErrorPageImpl mErrorPage;
    /**
     * Set before the first load and never cleared, so this class loads mUrl at most once; later
     * selections only resume the web view.
     */
    private boolean mLoaded;

    /**
     * @param title 公告标题，作为这一页的内容描述
     * @param url   公告详情页地址
     * @param id    公告id（页面本身不用）
     */
    public H5SimpleView(Context context, String title, String url, String id) {
        super(MixSDK.getViewContext(context));
        mUrl = url;
        setContentDescription(title);
        mWebView = new YLWebView(getContext());
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The error page asks for a reload through window.obj.reloadURL().
        mWebView.addJavascriptInterface(new JsBridge(), "obj");
        mErrorPage = new ErrorPageImpl(getContext());
        mWebView.setErrorInterceptor(mErrorPage);
        mWebView.setErrorSslInterceptor(new ErrorSslImpl());
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        // The spinner starts hidden and is handed to LoadingViewImpl; nothing else in this class
        // changes its visibility.
        mWebView.setStatusInterceptor(new LoadingViewImpl(progressBar));
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 页面切换：selected 为 true 时这一页正在显示（第一次显示时加载公告），false 时已切走
     */
    public void setPageSelected(boolean selected) {
        if (selected) {
            if (!mLoaded) {
                mLoaded = true;
                mWebView.loadUrl(mUrl);
            }
            // onResume runs on every selection, including the first one, and pairs with the
            // onPause below.
            mWebView.onResume();
        } else {
            mWebView.onPause();
        }
    }

    class JsBridge {
        @JavascriptInterface
        public void reloadURL() {
            // Called on a WebView background thread; the WebView may only be used on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    // The reload url is read from the error page when the posted task runs, not at
                    // the moment the script called.
                    mWebView.loadUrl(mErrorPage.getReloadURL());
                }
            });
        }
    }
}
