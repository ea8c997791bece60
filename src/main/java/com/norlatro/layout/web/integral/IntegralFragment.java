/*
 * Shows a points page in a WebView with pull-to-refresh and routes each link it follows. App
 * schemes go out through intents, http(s) links reload with a Referer header, and other schemes
 * are dropped. initFragment reads the address and title, finds the views, then wires the buttons,
 * clients and refresh listener in that order. Back with no history, a link to the site's bare
 * host, and the right button each open an exit dialog instead of closing. Failed loads show a
 * bundled error page that can reload the failed address through the "obj" bridge, and each visit's
 * length is reported under source 5.
 */
package com.norlatro.layout.web.integral;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.dialog.ExitDialog;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.manager.StatisticsManager;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.util.UrlUtil;
import com.norlatro.layout.util.WebSettingsUtils;

import java.util.HashMap;
import java.util.Map;

public class IntegralFragment extends BaseFragment {

    private String url;
    private String title;
    private WebView mWebView;
    private String mReloadURL;
    private RelativeLayout mContent;
    private ProgressBar mPbLoading;
    /**
     * Host name from the start address. It is sent as the Referer header and compared against
     * followed links to catch a return to the site root.
     */
    private String mReferer;
    /**
     * Pull-to-refresh wrapper. Its spinner, not mPbLoading, shows page loads, and a pull reloads
     * the start address.
     */
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onPageShow() {
        onLineTimes = System.currentTimeMillis();
    }

    @Override
    public void onPageHide() {
        // Reports on every hide, with the source fixed at 5. Example: shown at 20000 and hidden at
        // 95000 gives 75000 ms, reported as "75" if it exceeds timeout. A hide without a prior
        // show subtracts 0, giving the full epoch milliseconds, which fails the bound below.
        onLineTimes = System.currentTimeMillis() - onLineTimes;
        //时长异常大时不统计
        if (onLineTimes < 500000000L) {
            if (onLineTimes > timeout && getContext() != null){
                StatisticsManager.getInstance().report(getContext(), String.valueOf(5), String.valueOf(onLineTimes / 1000));
            }
        }

    }



    @Override
    public View getContentView() {
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND)
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_h5_integral_land");
        else
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_h5_integral");
    }

    @Override
    public void initFragment() {
        initPreData();
        initView();
        initListener();
    }

    /**
     * getArguments() must be non-null here. mReferer is computed here and again in initView from
     * the same url.
     */
    public void initPreData() {
        url = getArguments().getString("KEY_URL");
        title = getArguments().getString("KEY_TITLE");
        mReferer = UrlUtil.getHostName(url);
    }

    /**
     * Builds a new ExitDialog on each call and passes null to show.
     */
    private void showCloseDialog() {
        ExitDialog exitDialog = new ExitDialog(getContext());
        exitDialog.show(null);
    }

    private void initListener() {
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the web history first and offers the exit dialog only once no history
                // remains.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    showCloseDialog();
                }
            }
        });

        // The right button is hidden, but its listener is still set so that it opens the exit
        // dialog if made visible.
        mImgRight.setVisibility(View.GONE);
        mImgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog();
            }
        });

        mWebView.addJavascriptInterface(new JsBridge(), "obj");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleText(title);

                // A title containing "404" is taken as a missing page: the loading bar is hidden
                // and the start address loads again.
                if (null != title && title.contains("404")) {
                    //标题含404时重新加载初始页面
                    mPbLoading.setVisibility(View.GONE);
                    mWebView.loadUrl(url);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the refresh spinner started in onPageStarted. The back arrow shows only
                // while there is history to return to.
                swipeRefresh.setRefreshing(false);
                mPbLoading.setVisibility(View.GONE);
                if (mWebView.canGoBack()) {
                    mImgBack.setVisibility(View.VISIBLE);
                } else {
                    mImgBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The swipe spinner stands in for the progress bar, which stays hidden during
                // loads.
                swipeRefresh.setRefreshing(true);
                mPbLoading.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the address itself. Only the
                // KitKat http(s) branch returns false.
                boolean isHandle = true;
                if (TextUtils.isEmpty(url)) {
                    mPbLoading.setVisibility(View.GONE);
                } else {
                    Logger.d("即将跳转url为：" + url);
                    // IntegralFragment.this.url names the start address because the parameter url
                    // shadows it. A link equal to mReferer, or to mReferer plus one trailing
                    // slash, is treated as leaving the site and opens the exit dialog without
                    // loading.
                    if (!TextUtils.isEmpty(IntegralFragment.this.url)
                            && (mReferer.equals(url) || (mReferer + "/").equals(url))) {
                        showCloseDialog();
                    } else {
                        // Each app hand-off catches a failure to start the activity, the usual
                        // result when the target app is missing, and shows an install hint.
                        if (url.contains("weixin://wap/pay?")) {//微信支付
                            Logger.i("即将跳转微信支付url为：" + url);
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show("(MixSDK)请先安装微信");
                            }
                        } else if (UrlUtil.isPlatformStartApp(url)) {//支付宝支付
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                IntegralFragment.this.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.show("(MIXSDK)请先安装支付宝");
                            }
                        } else if (url.startsWith("baidu")) {//百度
                            ToastUtils.show("(MIXSDK)请先安装百度App");
                        } else if (url.startsWith("mqqwpa://")) {//qq客服
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show("(MixSDK)请先安装qq");
                            }
                        } else if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                            // Links ending in ".apk" or "?wbtype=1" go to an outside viewer
                            // through ACTION_VIEW instead of the WebView.
                            if (url.endsWith(".apk") || url.endsWith("?wbtype=1")) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else {
                                //4.4交给WebView自行加载，其余带Referer加载
                                if (SystemUtils.getSdkVersion() == Build.VERSION_CODES.KITKAT) {
                                    isHandle = false;
                                } else {
                                    // Loading by hand attaches the Referer header. On KitKat the
                                    // WebView loads the address itself because false is returned.
                                    Map<String, String> extraHeaders = new HashMap<>();
                                    extraHeaders.put("Referer", mReferer);
                                    mWebView.loadUrl(url, extraHeaders);
                                }
                            }
                        } else {
                            // Any other scheme is dropped, since isHandle stays true.
                            Logger.i("拦截非正常网络协议，否则会显示异常！");
                        }
                    }
                }


                return isHandle;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                // Saved before the error page replaces the failing address, so reloadURL can
                // return to it.
                mReloadURL = failingUrl;
                view.loadUrl(ReflectResource.getInstance(getContext()).getAssetsFilePath("NorlaTroWebError.html"));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of any page whose certificate check fails instead of
                // proceeding.
                handler.cancel();
            }
        });

        // A pull reloads the start address, not the current page.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.loadUrl(url);

            }
        });

        // Loads the start address again with the clients, bridge and refresh listener in place.
        // The load in initView ran before they were set.
        mWebView.loadUrl(url);
    }

    private void initView() {
        mContent = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_h5_integral_content");
        mWebView = (WebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_h5_integral_web");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_h5_integral_progressBar");
        swipeRefresh = (SwipeRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_id_win_swipe");
        WebSettingsUtils.initSettings(mWebView.getSettings());
        if (TextUtils.isEmpty(title)) {
            setTitleText(url);
        } else {
            setTitleText(title);
        }
        mReferer = UrlUtil.getHostName(url);
        mWebView.loadUrl(url);
    }

    class JsBridge {//供h5调用，用法：window.obj.reloadURL();
        @JavascriptInterface
        public void reloadURL() {//重新加载出错的页面
            // JavascriptInterface methods run on a WebView background thread, so this only posts
            // message 2 for the main-thread handler.
            Message message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the main looper, where the WebView must be used. Message 2 reloads mReloadURL, and
     * other codes are ignored.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                mWebView.loadUrl(mReloadURL);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears and blanks the WebView, removes it from mContent, and only then destroys it,
        // because a WebView should be out of the view tree before destroy.
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.loadUrl("about:blank");
        mContent.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * Holds the show timestamp while the page is visible, and the visit length in milliseconds
     * after onPageHide.
     */
    private long onLineTimes = 0;
}
