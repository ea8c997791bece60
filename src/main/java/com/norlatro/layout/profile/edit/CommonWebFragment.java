/*
 * Shows a web page in a WebView inside a lazily loaded fragment, with the URL, optional title,
 * entry type and close-button flag read from the fragment arguments. onCreate reads those
 * arguments, then onCreateView inflates a portrait or landscape layout, finds the widgets,
 * installs the page interceptors and only then loads the URL. A JavaScript bridge lets the page
 * reload the URL recorded by the error-page interceptor. Visibility changes time how long the page
 * was shown and report that duration when an entry type above zero was given. onDestroy tears the
 * WebView down and detaches it from its layout.
 */
package com.norlatro.layout.profile.edit;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.manager.StatisticsManager;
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
 * 通用网页界面
 */

public class CommonWebFragment extends BaseLazyLoadFragment {

    //需要加载的页面url
    private String pageUrl;
    //需要加载的页面标题
    private String pageTitle;
    private ProgressBar mPbLoading;
    private RelativeLayout commonLayout;
    private YLWebView webView;
    private ErrorPageImpl errorPageImpl;
    private boolean showCloseButton=false;


    /**
     * 请求进入的类型
     */
    private int fromWhere=-1;//默认值为-1
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; getArguments returns null
        // otherwise and the getString call that follows would throw.
        Bundle bundle=getArguments();
        pageTitle=bundle.getString("title");
        pageUrl=bundle.getString("url");
        fromWhere=bundle.getInt("from_where",-1);
        showCloseButton = bundle.getBoolean("is_show_close_btn", false);
        // Derived here, before onCreateView runs initListener, so the URL-override interceptor
        // receives the host of the requested page rather than null.
        mReferer = UrlUtil.getHostName(pageUrl);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        webView.loadUrl(pageUrl);
    }

    /**
     * Holds the start time in seconds while the page is visible, then is overwritten with the
     * elapsed seconds when it is hidden.
     */
    private long onLineTimes=0;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            //记录可见的起始时间
            onLineTimes = System.currentTimeMillis()/1000;
        } else if(fromWhere>0) {
            onLineTimes = System.currentTimeMillis()/1000-onLineTimes;//得到的是秒数
            // Durations of 500,000 seconds or more are dropped. For example, shown at 1000 s and
            // hidden at 1090 s gives 90, which is reported as "90". If the page is hidden before
            // it was ever shown, the start is still 0, so the difference is the full epoch-second
            // count and nothing is sent.
            if (onLineTimes<(500*1000)){
                StatisticsManager.getInstance().report(getContext(), "6", String.valueOf(onLineTimes));
            }

        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        if (showCloseButton) {
            setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        }

        // A title passed in the arguments stays fixed; without one, TitleImpl is handed the title
        // view and fills it from the page.
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitleText(pageTitle);
        } else {
            webView.setTitleInterceptor(new TitleImpl(mTvTitle));
        }

        //自定义错误页面拦截
        errorPageImpl = new ErrorPageImpl(getContext());
        webView.setErrorInterceptor(errorPageImpl);
        //自定义加载状态拦截
        webView.setStatusInterceptor(new LoadingViewImpl(mPbLoading));
        //自定义ssl证书错误拦截
        webView.setErrorSslInterceptor(new ErrorSslImpl());
        //自定义打开文件拦截
        webView.setFileChooserInterceptor(new FileChooserImpl(getActivity()));
        //自定义 重载每一个Url
        webView.setOverrideUrlInterceptor(new OverrideUrlImpl(getActivity(),mReferer));

    }


    private String mReferer;

    /**
     * 初始化View
     */
    private void initView() {
        commonLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_common_layout");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_common_progressBar");
        webView = (YLWebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_common_web");
        //透明背景
        webView.setBackgroundColor(Color.TRANSPARENT);
        //使用软件渲染
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Exposed to page script as "obj", so a page such as the custom error page can call
        // obj.reloadURL().
        webView.addJavascriptInterface(new JsBridge(), "obj");

        WebSettingsUtils.initSettings(webView.getSettings());

    }

    class JsBridge {

        /**
         * 重新加载出错的页面
         */
        @JavascriptInterface
        public void reloadURL() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // JavascriptInterface methods run off the UI thread, while the WebView must be
                    // driven from the UI thread, hence the runOnUiThread hop.
                    webView.loadUrl(errorPageImpl.getReloadURL());
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            //重新加载横屏资源
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_common");
        }
        // The order matters: initView needs mContentView, initListener needs webView and
        // mPbLoading, and initData loads the URL only after every interceptor is set, so the first
        // load already goes through them.
        initBaseView();
        initView();
        initListener();
        initData();

        return mContentView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both steps are null-guarded because onCreateView may never have run before destruction.
        if (webView != null) {
            webView.removeAll();
        }

        if (commonLayout != null) {
            commonLayout.removeView(webView);
        }
    }
}
