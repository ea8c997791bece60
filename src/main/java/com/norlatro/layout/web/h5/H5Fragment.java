/*
 * Shows a web page from the fragment arguments in a WebView and routes each link the page follows.
 * Payment and chat schemes go to other apps through intents, http(s) links load again with a
 * Referer header, and other schemes are dropped. initFragment reads the arguments, then finds the
 * views, then wires the buttons, title updates and WebView clients, and each step relies on fields
 * the step before it set. A failed load shows a bundled error page and keeps the failing address
 * in mReloadURL, which the page can reload through the "obj" JavaScript bridge and a main-thread
 * Handler. onPageShow and onPageHide time each visit, and onDetach tears the WebView down.
 */
package com.norlatro.layout.web.h5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.manager.StatisticsManager;
import com.norlatro.layout.util.SoftKeyboardAdjuster;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.util.UrlUtil;
import com.norlatro.layout.util.WebSettingsUtils;

import java.util.HashMap;
import java.util.Map;

public class H5Fragment extends BaseFragment{

    /**
     * Address from the "KEY_URL" argument. It is loaded first, is shown as the title when no title
     * is given, and supplies the first Referer host.
     */
    private String url;
    private String title;
    private WebView mWebView;
    /**
     * Last address that failed to load, kept by onReceivedError so the error page can ask for it
     * again through reloadURL.
     */
    private String mReloadURL;
    private RelativeLayout mContent;
    private ProgressBar mPbLoading;
    /**
     * Host name sent as the Referer header on intercepted http(s) loads. If the start address
     * yields none, it is taken from the first link followed.
     */
    private String mReferer;
    private boolean isPort;

    /**
     * 键盘输入帮助类
     */
    private SoftKeyboardAdjuster mKeyboardAdjuster;
    /**
     * 是否显示关闭按钮
     */
    private boolean isShowClose;

    //来源，没有来源时为-1
    private int mfromWhere = -1;

    /**
     * 是否显示在mainActivity
     */
    private boolean showInMain = false;

    /**
     * Holds the show timestamp while the page is visible, and the visit length in milliseconds
     * after onPageHide.
     */
    private long onLineTimes = 0;

    @Override
    public void onPageShow() {
        onLineTimes = System.currentTimeMillis();
    }

    @Override
    public void onPageHide() {
        // Only positive sources are reported, so the default -1 and a 0 both skip statistics.
        if (mfromWhere>0) {
            // Example: shown at 10000 and hidden at 70000 gives 60000 ms, which is reported as
            // "60" seconds if it exceeds timeout. A hide without a prior show subtracts 0 and
            // leaves the full epoch millisecond count, which fails the bound below and is not
            // reported.
            onLineTimes = System.currentTimeMillis() - onLineTimes;
            //时长异常大时不统计
            if (onLineTimes < 500000000L) {
                if (onLineTimes > timeout && getContext() != null) {
                    StatisticsManager.getInstance().report(getContext(), String.valueOf(mfromWhere), String.valueOf(onLineTimes / 1000));
                }
            }
        }

    }


    @Override
    public View getContentView() {
        // Picks the landscape layout when the SDK is set to landscape and the portrait one
        // otherwise. Both layouts must hold the web, content and progress bar ids that initView
        // looks up.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND)
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_h5_land");
        else
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_h5");
    }

    @Override
    public void initFragment() {
        initPreData();
        initView();
        initListener();
    }

    /**
     * getArguments() must be non-null here. Missing keys fall back to null, -1 or false.
     */
    public void initPreData() {
        url = getArguments().getString("KEY_URL");
        title = getArguments().getString("KEY_TITLE");
        mfromWhere = getArguments().getInt("KEY_FROM_WHERE", -1);
        isShowClose = getArguments().getBoolean("KEY_SHOW_CLOSE_ALL", false);
        showInMain = getArguments().getBoolean("key_isshowinmain", false);
        isPort = getArguments().getBoolean("KEY_PORT", false);
        mReferer = UrlUtil.getHostName(url);
    }

    private void initListener() {
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the main activity, back only steps through web history and never leaves.
                // Elsewhere, with the close button shown, back steps through history until it runs
                // out and then pops the fragment; without the close button it always pops the
                // fragment. Popping casts the host to Float$TransPluginActivity, so the fragment
                // must sit in that activity.
                if (showInMain) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                } else {
                    if (isShowClose) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                        }
                    } else {
                        ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                    }

                }
            }
        });

        if (isShowClose) {
            mImgRight.setVisibility(View.VISIBLE);
            mImgRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!showInMain)
                        ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        } else {
            mImgRight.setVisibility(View.GONE);
        }
        // Exposes JsBridge to page scripts as window.obj.
        mWebView.addJavascriptInterface(new JsBridge(), "obj");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the title set in initView with the page's own title once it arrives.
                setTitleText(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPbLoading.setVisibility(View.GONE);
                // In a main tab the back arrow is visible only while there is history to go back
                // to; a pushed page (the recharge page) keeps it, to leave by.
                if (mWebView.canGoBack() || !showInMain) {
                    mImgBack.setVisibility(View.VISIBLE);
                } else {
                    mImgBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the address itself. Only the KitKat
                // http(s) branch hands the address back, by returning false.
                boolean isHandle = true;
                if (TextUtils.isEmpty(url)) {
                    mPbLoading.setVisibility(View.GONE);
                } else {
                    // Fills the Referer lazily when the start address gave no host.
                    if (TextUtils.isEmpty(mReferer)) mReferer = UrlUtil.getHostName(url);
                    Logger.d("即将跳转url为：" + url);

                    // Each app hand-off catches a failure to start the activity, the usual result
                    // when the target app is missing, and shows an install hint instead.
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
                            // Parses an intent: URI. The BROWSABLE category and the null component
                            // and selector stop the URI from naming an arbitrary explicit target.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            H5Fragment.this.startActivity(intent);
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
                        // Links ending in ".apk" or "?wbtype=1" go to an outside viewer through
                        // ACTION_VIEW instead of the WebView.
                        if (url.endsWith(".apk") || url.endsWith("?wbtype=1")) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {
                            //4.4交给WebView自行加载，其余带Referer加载
                            if (SystemUtils.getSdkVersion() == Build.VERSION_CODES.KITKAT) {
                                isHandle = false;
                            } else {
                                // Loading by hand is what attaches the Referer header here.
                                // Returning true keeps the WebView from also loading the same
                                // address itself.
                                Map<String, String> extraHeaders = new HashMap<>();
                                extraHeaders.put("Referer", mReferer);
                                mWebView.loadUrl(url, extraHeaders);
                            }
                        }
                    } else {
                        // Any other scheme is swallowed: isHandle stays true, so nothing loads.
                        Logger.i("拦截非正常网络协议，否则会显示异常！");
                    }
                }
                return isHandle;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                // Saved before the error page replaces the failing address in the WebView.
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



        // Loads the start address again now that the clients and bridge are attached. The load in
        // initView ran before they were set.
        mWebView.loadUrl(url);
    }

    private void initView() {
        mWebView = (WebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_h5_web");
        mContent = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_h5_content");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_h5_progressBar");
        WebSettingsUtils.initSettings(mWebView.getSettings());
        if (TextUtils.isEmpty(title)) {
            setTitleText(url);
        } else {
            setTitleText(title);
        }
        mWebView.loadUrl(url);
        // Adjusts the layout around the soft keyboard. Its listener is removed in onDetach.
        mKeyboardAdjuster = new SoftKeyboardAdjuster(mWebView);
        mKeyboardAdjuster.addLayoutListener();

    }

    class JsBridge {//供h5调用，用法：window.obj.reloadURL();
        @JavascriptInterface
        public void reloadURL() {//重新加载出错的页面
            // JavascriptInterface methods run on a WebView background thread, so this only posts
            // message 2 and leaves the WebView call to the handler.
            Message message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the main looper, where the WebView must be used. Message 2 reloads mReloadURL, and
     * any other code is ignored.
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
        // Nulls the helper after removing its listener, so a second detach skips this block.
        if (mKeyboardAdjuster != null) {
            mKeyboardAdjuster.removeLayoutListener();
            mKeyboardAdjuster = null;
        }
        // Clears form data, cache and history, then blanks the page. It removes the WebView from
        // mContent and only then destroys it, because a WebView should be out of the view tree
        // before destroy.
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.loadUrl("about:blank");
        mContent.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }


}
