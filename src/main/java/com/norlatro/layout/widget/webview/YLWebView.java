/*
 * Builds a WebView that, in every constructor, installs its own WebViewClient and WebChromeClient.
 * Its public set and remove methods expose their interceptor slots, each forwarding to whichever
 * client handles that kind of event, and error and status interceptors go to both clients. A
 * separate scroll listener is told whether each scroll reached the bottom, the top or neither.
 * removeAll tears the whole view down and must be the last call made on it.
 */
package com.norlatro.layout.widget.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.widget.webview.impl.OverrideUrlImpl;
import com.norlatro.layout.widget.webview.interceptor.ConsoleLogInterceptor;
import com.norlatro.layout.widget.webview.interceptor.CustomViewInterceptor;
import com.norlatro.layout.widget.webview.interceptor.ErrorInterceptor;
import com.norlatro.layout.widget.webview.interceptor.ErrorSslInterceptor;
import com.norlatro.layout.widget.webview.interceptor.FileChooserInterceptor;
import com.norlatro.layout.widget.webview.interceptor.InterceptRequestInterceptor;
import com.norlatro.layout.widget.webview.interceptor.JsInterceptor;
import com.norlatro.layout.widget.webview.interceptor.PermissionInterceptor;
import com.norlatro.layout.widget.webview.interceptor.StatusInterceptor;
import com.norlatro.layout.widget.webview.interceptor.TitleInterceptor;
import com.norlatro.layout.widget.webview.interceptor.WindowInterceptor;
import com.ylwl.fixpatch.AntilazyLoad;

public class YLWebView extends WebView {
    private YLWebViewClient ylWebViewClient;
    private YLWebChromeClient ylWebChromeClient;
    private ScrollListener scrollListener;

    public YLWebView(Context context) {
        // Every constructor passes the context through MixSDK.getViewContext before WebView sees
        // it and ends with init, so both client fields are non-null before any public method can
        // be called.
        super(MixSDK.getViewContext(context));
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        init();
    }

    public YLWebView(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        init();
    }

    public YLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public YLWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr, defStyleRes);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        init();
    }

    /**
     * 构造函数中的初始化方法
     */
    private void init() {
        ylWebViewClient = new YLWebViewClient();
        ylWebChromeClient = new YLWebChromeClient();
        // The interceptors live on these two instances, so a later setWebViewClient or
        // setWebChromeClient call from outside would stop them from being called.
        setWebViewClient(ylWebViewClient);
        setWebChromeClient(ylWebChromeClient);
    }

    /**
     * WebView触发滚动的监听事件
     *
     * @param l    Current horizontal scroll origin.
     * @param t    Current vertical scroll origin.
     * @param oldl Previous horizontal scroll origin.
     * @param oldt Previous vertical scroll origin.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing is computed without a listener; with one, exactly one of the three callbacks
        // fires per scroll change.
        if (scrollListener != null) {
            // getContentHeight is in CSS pixels, so it is scaled to screen pixels and compared
            // with the visible bottom edge, with 10 pixels of slack. For example, content 1000 at
            // scale 2.0 gives 2000, and a height of 800 with scrollY 1195 gives 1995, a gap of 5,
            // so onPageEnd fires.
            if (Math.abs((getContentHeight() * getScale()) - (getHeight() + getScrollY())) < 10) { // WebView滑到底部
                scrollListener.onPageEnd(l, t, oldl, oldt);
            } else if (getScrollY() == 0) {// WebView滑到顶部
                scrollListener.onPageTop(l, t, oldl, oldt);
            } else {// 开始滑动
                scrollListener.onScroll(l, t, oldl, oldt);
            }
        }
    }

    /**
     * 移除所有的事件拦截器，清理数据并销毁WebView
     */
    public void removeAll() {
        // Interceptors are detached before the page is blanked, so the about:blank load no longer
        // reaches the cleared ones; destroy() comes last, after which this view must not be used.
        // The window interceptor is not among those the chrome client clears.
        ylWebChromeClient.removeAll();
        ylWebViewClient.removeAll();
        clearFormData();
        clearCache(true);
        clearHistory();
        loadUrl("about:blank");
        removeAllViews();
        destroy();
    }

    /**
     * 移除指定的事件拦截器
     */
    public void removeConsoleLogInterceptor() {
        ylWebChromeClient.removeConsoleLogInterceptor();
    }

    public void removeCustomViewInterceptor() {
        ylWebChromeClient.removeCustomViewInterceptor();
    }

    public void removeErrorInterceptor() {
        // Both clients keep a reference to the error interceptor, so it is removed from each; the
        // chrome client uses it for title-based error detection.
        ylWebViewClient.removeErrorInterceptor();
        ylWebChromeClient.removeErrorInterceptor();
    }

    public void removeErrorSslInterceptor() {
        ylWebViewClient.removeErrorSslInterceptor();
    }

    public void removeFileChooserInterceptor() {
        ylWebChromeClient.removeFileChooserInterceptor();
    }

    public void removeInterceptRequestInterceptor() {
        ylWebViewClient.removeInterceptRequestInterceptor();
    }

    public void removeJsInterceptor() {
        ylWebChromeClient.removeJsInterceptor();
    }

    public void removeOverrideUrlInterceptor() {
        ylWebViewClient.removeOverrideUrlInterceptor();
    }

    public void removePermissionInterceptor() {
        ylWebChromeClient.removePermissionInterceptor();
    }

    public void removeStatusInterceptor() {
        // Status events come from both clients; the chrome client reports loading progress.
        ylWebViewClient.removeStatusInterceptor();
        ylWebChromeClient.removeStatusInterceptor();
    }

    public void removeTitleInterceptor() {
        ylWebChromeClient.removeTitleInterceptor();
    }

    public void removeWindowInterceptor() {
        ylWebChromeClient.removeWindowInterceptor();
    }

    /**
     * 设置指定的事件拦截器
     */
    public void setConsoleLogInterceptor(ConsoleLogInterceptor interceptor) {
        ylWebChromeClient.setConsoleLogInterceptor(interceptor);
    }

    public void setCustomViewInterceptor(CustomViewInterceptor interceptor) {
        ylWebChromeClient.setCustomViewInterceptor(interceptor);
    }

    public void setErrorInterceptor(ErrorInterceptor interceptor) {
        // Set on both clients; the chrome client calls it when a title looks like an error page on
        // releases before API 23.
        ylWebViewClient.setErrorInterceptor(interceptor);
        ylWebChromeClient.setErrorInterceptor(interceptor);
    }

    public void setErrorSslInterceptor(ErrorSslInterceptor interceptor) {
        ylWebViewClient.setErrorSslInterceptor(interceptor);
    }

    public void setFileChooserInterceptor(FileChooserInterceptor interceptor) {
        ylWebChromeClient.setFileChooserInterceptor(interceptor);
    }

    public void setInterceptRequestInterceptor(InterceptRequestInterceptor interceptor) {
        ylWebViewClient.setInterceptRequestInterceptor(interceptor);
    }

    public void setJsInterceptor(JsInterceptor interceptor) {
        ylWebChromeClient.setJsInterceptor(interceptor);
    }

    /**
     * Unlike the other setters, this takes the OverrideUrlImpl class rather than an interceptor
     * interface.
     */
    public void setOverrideUrlInterceptor(OverrideUrlImpl overrideUrlImpl) {
        ylWebViewClient.setOverrideUrlInterceptor(overrideUrlImpl);
    }

    public void setPermissionInterceptor(PermissionInterceptor interceptor) {
        ylWebChromeClient.setPermissionInterceptor(interceptor);
    }

    /**
     * WebView监听设置
     * <p>
     * 用于WebView滑动监听
     */
    public void setScrollListener(ScrollListener listener) {
        // Passing null stops onScrollChanged from computing or reporting positions.
        scrollListener = listener;
    }

    public void setStatusInterceptor(StatusInterceptor interceptor) {
        ylWebViewClient.setStatusInterceptor(interceptor);
        ylWebChromeClient.setStatusInterceptor(interceptor);
    }

    public void setTitleInterceptor(TitleInterceptor interceptor) {
        ylWebChromeClient.setTitleInterceptor(interceptor);
    }

    public void setWindowInterceptor(WindowInterceptor interceptor) {
        ylWebChromeClient.setWindowInterceptor(interceptor);
    }

    /**
     * WebView滑动监听接口
     */
    public interface ScrollListener {
        /**
         * 页面到底部
         */
        void onPageEnd(int l, int t, int oldl, int oldt);

        /**
         * 页面到顶部
         */
        void onPageTop(int l, int t, int oldl, int oldt);

        /**
         * 页面滑动
         */
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
