/*
 * Shows a payment page in a WebView, sends wallet and app links out to other apps, and after the
 * user comes back it polls the order status and reports a result to the pay center activity.
 * initActivity reads the URL, title and order id from the intent, binds the views, installs the
 * page client and loads the URL. Once a wallet link has been launched, isPayed is set, and the
 * next onResume shows a loading dialog and starts a chain of delayed queries. In that chain,
 * startTimeTask schedules a timer task that posts message 1 to the handler, the handler calls
 * queryOrder, and the query callback either ends the flow or schedules the next round. Each exit
 * path cancels the pending task, finishes with a slide animation and calls h5PayOver with a status
 * string on the pay center found in ActivityStack.
 */
package com.norlatro.layout.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseActivity;
import com.norlatro.layout.control.order.OrderQueryController;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.manager.ActivityStack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.util.UrlUtil;
import com.norlatro.layout.util.WebSettingsUtils;
import com.norlatro.layout.util.SystemUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用webview打开支付的地址
 *
 */
public class QRWebActivity$TransPluginActivity extends BaseActivity {
    /**
     * Intent extra keys read by initData: callers put the page URL, the screen title and the order
     * id under them.
     */
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_ORDER = "KEY_ORDER";
    private OrderQueryController control;
    private WebView mWebView;
    private String title;
    private String url;
    private String order;
    /**
     * Host sent as the Referer header on in-page loads; initData takes it from the start URL, and
     * the first overridden URL supplies it if that host came out null or empty.
     */
    private String mReferer;
    private ProgressBar mPbLoading;
    private RelativeLayout mContent;
    /**
     * Set true only after a WeChat or platform-app intent starts without throwing; it makes
     * onResume begin polling and makes a timed-out poll report "h5_paying" instead of "h5_fail".
     */
    private boolean isPayed = false;
    /**
     * URL of the last page that failed to load, loaded again when page script calls reloadURL.
     */
    private String mReloadURL;
    /**
     * elapsedRealtime taken at startQuery, the base for the 10000 ms polling limit.
     */
    private long startTime;
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Finishes and asks for the system slide animations looked up by name in the android package;
     * getIdentifier gives 0 for a missing name, and overridePendingTransition treats 0 as no
     * animation.
     */
    private void cancelActivity() {
        finish();
        overridePendingTransition(
                Resources.getSystem().getIdentifier("slide_in_left",
                        "anim", "android"),
                Resources.getSystem().getIdentifier("slide_out_left",
                        "anim", "android"));
    }

    /**
     * Cancels only the pending task, so a scheduled round does not fire after finish, and hides
     * the loading dialog; the Timer itself and the controller are left to onDetachedFromWindow.
     */
    private void cancelQueryOrder() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        DialogManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public View getContentView() {
        // Uses the landscape layout when BaseConfig is set to landscape and the portrait one
        // otherwise; both are looked up by name through ReflectResource.
        return BaseConfig
                .SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ? ReflectResource
                .getInstance(this).getLayoutView(
                        "mixsdk_activity_h5_pay_land") : ReflectResource
                .getInstance(this).getLayoutView("mixsdk_activity_h5_pay");
    }

    @Override
    public void initActivity() {
        // Order matters: initData sets url and title, initView finds mWebView and applies
        // settings, and initListener needs mWebView before the first load.
        initData();
        initView();
        initListener();
        mWebView.loadUrl(url);
    }

    private void initData() {
        url = getIntent().getStringExtra(KEY_URL);
        title = getIntent().getStringExtra(KEY_TITLE);
        order = getIntent().getStringExtra(KEY_ORDER);
        mReferer = UrlUtil.getHostName(url);
    }

    private void initListener() {
        // Page script can call obj.reloadURL() to retry mReloadURL.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "obj");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failing URL is kept before the page is replaced by the bundled error page,
                // so a retry can load it again.
                mReloadURL = failingUrl;
                view.loadUrl(ReflectResource.getInstance(QRWebActivity$TransPluginActivity.this)
                        .getAssetsFilePath("NorlaTroWebError.html"));
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty or null URL is consumed and the spinner hidden, because nothing would
                // load to hide it later.
                if (TextUtils.isEmpty(url)) {
                    mPbLoading.setVisibility(View.GONE);
                    return true;
                }
                if (TextUtils.isEmpty(mReferer)) {
                    mReferer = UrlUtil.getHostName(url);
                }
                Logger.d("即将跳转url为：" + url);
                if (url.contains("weixin://wap/pay?")) {
                    Logger.i("即将跳转微信支付url为："+url);
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        isPayed = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("(MixSDK)请先安装微信");
                    }
                } else if (UrlUtil.isPlatformStartApp(url)) {
                    try {
                        // URI_INTENT_SCHEME lets "intent:" style links carry an action, package
                        // and extras; any failure to parse or start shows the Alipay install
                        // toast.
                        Intent platformIntent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        platformIntent
                                .addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and the selector means the link cannot name a
                        // specific component. BROWSABLE limits the targets to activities that accept
                        // links.
                        platformIntent.setComponent(null);
                        platformIntent.setSelector(null);
                        startActivity(platformIntent);
                        isPayed = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("(MixSDK)请先安装支付宝");
                    }
                } else if (url.startsWith("baidu")) {
                    // Links starting with "baidu" are never opened; the navigation is consumed and
                    // only a toast is shown.
                    ToastUtils.show("(MixSDK)请先安装百度App");
                } else if (url.startsWith("mqqwpa://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("(MixSDK)请先安装qq");
                    }
                } else {
                    // Success and cancel URLs come from UserSession; a page navigating to exactly
                    // one of them ends the flow at once with "h5_success" or "h5_cancel", without
                    // polling. The match is exact string equality, so an added query parameter
                    // would not match.
                    if (!TextUtils.isEmpty(
                            UserSession.getNowTimeInfo().getPaySuccessUrl())) {
                        if (url.equals(UserSession.getNowTimeInfo()
                                .getPaySuccessUrl())) {
                            cancelQueryOrder();
                            cancelActivity();
                            PayCenter$TransPluginActivity activity = (PayCenter$TransPluginActivity) ActivityStack
                                    .getInstance().getActivity(
                                            PayCenter$TransPluginActivity.class.getName());
                            if (activity != null) {
                                activity.h5PayOver("h5_success");
                            }
                            return true;
                        }
                    }
                    if (!TextUtils.isEmpty(
                            UserSession.getNowTimeInfo().getPayCancelUrl())) {
                        if (url.equals(UserSession.getNowTimeInfo()
                                .getPayCancelUrl())) {
                            cancelQueryOrder();
                            cancelActivity();
                            PayCenter$TransPluginActivity activity = (PayCenter$TransPluginActivity) ActivityStack
                                    .getInstance().getActivity(
                                            PayCenter$TransPluginActivity.class.getName());
                            if (activity != null) {
                                activity.h5PayOver("h5_cancel");
                            }
                            return true;
                        }
                    }
                    // On API 19 the WebView loads the URL itself (return false), so no Referer
                    // header is added there.
                    if (SystemUtils.getSdkVersion() == Build.VERSION_CODES.KITKAT) {
                        return false;
                    }
                    HashMap<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", mReferer);
                    // On other versions the URL is reloaded with the Referer header and the
                    // original navigation is consumed by the return below.
                    mWebView.loadUrl(url, extraHeaders);
                }
                return true;
            }
        });
    }

    private void initView() {
        setTitleText(title);
        // Both this button and the hardware back key open the exit-pay dialog instead of closing
        // directly.
        setBackOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        mWebView = (WebView) ReflectResource.getInstance(this).getWidgetView(
                mContentView, "mixsdk_h5_pay_web");
        mContent = (RelativeLayout) ReflectResource.getInstance(this)
                .getWidgetView(mContentView,
                        "mixsdk_h5_pay_content");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(this)
                .getWidgetView(mContentView,
                        "mixsdk_h5_pay_progressBar");
        // Settings are applied here, before initListener and the first loadUrl.
        WebSettingsUtils.initSettings(mWebView.getSettings());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Queries and the poll timer are stopped first, then the WebView is detached from its parent
        // before destroy.
        if (control != null) {
            control.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearView();
        mContent.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after showing the dialog; other keys return false without calling the
        // superclass method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // Coming back from the wallet app resumes this activity; while isPayed is true, every
        // resume starts polling again.
        if (isPayed) {
            startQuery();
        }
    }

    /**
     * The previous controller is cancelled before a new one replaces it, so only the latest is
     * kept for onDetachedFromWindow to cancel.
     */
    private void queryOrder() {
        if (control != null) {
            control.cancel();
        }
        control = new OrderQueryController(this);
        control.queryOrder(new ActionCallBack() {

            @Override
            public void onActionResult(int code, Object data) {
                // Code 1 means the order is paid: stop, close and report "h5_success".
                if (code == 1) {
                    cancelQueryOrder();
                    cancelActivity();
                    PayCenter$TransPluginActivity payCenterActivity = (PayCenter$TransPluginActivity) ActivityStack
                            .getInstance().getActivity(
                                    PayCenter$TransPluginActivity.class.getName());
                    if (payCenterActivity != null) {
                        payCenterActivity.h5PayOver("h5_success");
                    }
                } else {
                    // Polling stops once 10000 ms have passed since startQuery. With a 1500 ms
                    // delay between rounds and no query latency, queries run at about 1.5, 3, 4.5,
                    // 6, 7.5, 9 and 10.5 s, so the seventh ends it.
                    if ((SystemClock.elapsedRealtime() - startTime) > 10000L) {
                        cancelQueryOrder();
                        cancelActivity();
                        PayCenter$TransPluginActivity payCenterActivity = (PayCenter$TransPluginActivity) ActivityStack
                                .getInstance().getActivity(
                                        PayCenter$TransPluginActivity.class.getName());
                        // After the window runs out, "h5_paying" is reported if a wallet app was
                        // launched, otherwise "h5_fail", to the pay center if it is still on the stack.
                        if (payCenterActivity == null) {
                            return;
                        }
                        if (isPayed) {
                            payCenterActivity.h5PayOver("h5_paying");
                        } else {
                            payCenterActivity.h5PayOver("h5_fail");
                        }
                    } else {
                        // Still inside the window: the next round is scheduled 1500 ms later.
                        startTimeTask();
                    }
                }
            }

        }, order);
    }

    private void showCancelDialog() {
        // Confirming the dialog stops polling, closes the dialog and this screen, and reports
        // "h5_paying" to the pay center if it is on the stack.
        DialogManager.getInstance().showExitPayDialog(QRWebActivity$TransPluginActivity.this,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelQueryOrder();
                        DialogManager.getInstance().dismissExitPayDialog();
                        cancelActivity();
                        PayCenter$TransPluginActivity activity = (PayCenter$TransPluginActivity) ActivityStack
                                .getInstance().getActivity(
                                        PayCenter$TransPluginActivity.class.getName());
                        if (activity != null) {
                            activity.h5PayOver("h5_paying");
                        }
                    }
                });
    }

    /**
     * 开始定时器
     */
    private void startQuery() {
        // Resetting startTime here restarts the 10 s window on every startQuery call.
        startTime = SystemClock.elapsedRealtime();
        // The loading dialog cannot be cancelled by the user; it stays until cancelQueryOrder
        // dismisses it.
        DialogManager.getInstance()
                .showLoadingDialog(QRWebActivity$TransPluginActivity.this,
                        "订单查询中...")
                .setCancelable(false);
        startTimeTask();
    }

    private void startTimeTask() {
        // Cancelling the pending task keeps at most one query scheduled. Each call creates a new
        // Timer and cancels the previous one, so its thread ends.
        if(timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // run executes on the Timer's thread; posting message 1 moves queryOrder onto the
                // handler's looper thread, the one the activity was created on.
                handler.sendEmptyMessage(1);
            }
        };
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 1500L);
    }

    /**
     * Message 1 runs one query round, message 2 reloads mReloadURL in the WebView; other codes are
     * ignored.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    queryOrder();
                    break;
                case 2:
                    mWebView.loadUrl(mReloadURL);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    class InJavaScriptLocalObj {

        @JavascriptInterface
        public void reloadURL() {
            // Bridge calls arrive on a WebView background thread, so the reload is posted to the
            // handler instead of touching mWebView here.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }
}
