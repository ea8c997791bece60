/*
 * Shows a single web page in a YLWebView, configured by the title, url, from_where and
 * close-button arguments. onCreate reads the arguments and derives the referer host from the url.
 * initFragment then binds and configures the web view, installs the title, error, loading, SSL,
 * file chooser and link-handling interceptors, and loads the url. A JavaScript bridge lets page
 * script reload the error page's URL. setUserVisibleHint reports viewing time in seconds when
 * from_where is positive.
 */
package com.norlatro.layout.feedback;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.manager.StatisticsManager;
import com.norlatro.layout.util.SoftKeyboardAdjuster;
import com.norlatro.layout.util.UrlUtil;
import com.norlatro.layout.util.WebSettingsUtils;
import com.norlatro.layout.widget.webview.YLWebView;
import com.norlatro.layout.widget.webview.impl.ErrorPageImpl;
import com.norlatro.layout.widget.webview.impl.ErrorSslImpl;
import com.norlatro.layout.widget.webview.impl.FileChooserImpl;
import com.norlatro.layout.widget.webview.impl.LoadingViewImpl;
import com.norlatro.layout.widget.webview.impl.OverrideUrlImpl;
import com.norlatro.layout.widget.webview.impl.TitleImpl;

/**
 * 网页加载页面
 *
 */
public class WebPageFragment extends BaseFragment {

    private String title;
    private String url;
    /**
     * -1 when absent; only positive values, such as the 6 passed by ChatFragment, enable time
     * reporting.
     */
    private int fromWhere = -1;
    private boolean showCloseButton = false;
    /**
     * Counted in seconds here: a start time while visible, then the elapsed seconds once hidden.
     */
    private long onLineTimes = 0;

    private RelativeLayout rootLayout;
    private YLWebView webView;
    private ProgressBar mPbLoading;

    /**
     * Host part of the url, handed to OverrideUrlImpl when listeners are installed.
     */
    private String mReferer;
    private SoftKeyboardAdjuster webViewHelper;
    /**
     * Kept as a field so the JavaScript bridge can ask it for the URL to reload.
     */
    private ErrorPageImpl errorPage;

    private void initData() {
        webView.loadUrl(url);
    }

    @Override
    public void onPageShow() {
        // no op
    }

    @Override
    public void onPageHide() {
        // no op
    }

    private void initListener() {
        if (showCloseButton) {
            setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        }
        // A non-empty title argument fixes the title text; otherwise the title view is handed to a
        // TitleImpl interceptor on the web view.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        } else {
            webView.setTitleInterceptor(new TitleImpl(mTvTitle));
        }
        errorPage = new ErrorPageImpl(getContext());
        webView.setErrorInterceptor(errorPage);
        webView.setStatusInterceptor(new LoadingViewImpl(mPbLoading));
        webView.setErrorSslInterceptor(new ErrorSslImpl());
        webView.setFileChooserInterceptor(new FileChooserImpl(getActivity()));
        webView.setOverrideUrlInterceptor(new OverrideUrlImpl(getActivity(), mReferer));
    }

    private void initView() {
        rootLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_layout");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_progressBar");
        webView = (YLWebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_common_web");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Exposed to page script as the global "obj"; only methods marked with
        // @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new JsBridge(), "obj");
        WebSettingsUtils.initSettings(webView.getSettings());
        // The layout listener added here is removed again in onDestroy.
        webViewHelper = new SoftKeyboardAdjuster(webView);
        webViewHelper.addLayoutListener();
    }

    @Override
    public View getContentView() {
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common_land");
        }else {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common");
        }
    }

    /**
     * Views must exist before the interceptors are installed on them, and the interceptors are in
     * place before the first load starts.
     */
    @Override
    public void initFragment() {
        initView();
        initListener();
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        url = args.getString("url");
        fromWhere = args.getInt("from_where", -1);
        showCloseButton = args.getBoolean("is_show_close_btn", false);
        mReferer = UrlUtil.getHostName(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each field is null-checked because destruction can happen before initFragment bound the
        // views.
        if (webViewHelper != null) {
            webViewHelper.removeLayoutListener();
            webViewHelper = null;
        }
        if (webView != null) {
            webView.removeAll();
        }
        if (rootLayout != null) {
            rootLayout.removeView(webView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the start second is stored. When hidden with a positive
        // fromWhere, the field is replaced by the elapsed seconds and reported if under 500000:
        // visible at 1000 s and hidden at 1125 s reports "125".
        if (isVisibleToUser) {
            onLineTimes = System.currentTimeMillis() / 1000;
        } else if (fromWhere > 0) {
            onLineTimes = System.currentTimeMillis() / 1000 - onLineTimes;
            // 当超时大于500000秒（139小时），不上报
            if (onLineTimes < 500000L) {
                StatisticsManager.getInstance().report(getContext(), "6", String.valueOf(onLineTimes));
            }
        }
    }

    class JsBridge {
        @JavascriptInterface
        public void reloadURL() {
            // Bridge methods are called off the UI thread, so the load is posted to the UI thread
            // where WebView calls must run.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(errorPage.getReloadURL());
                }
            });
        }
    }
}
