/*
 * Shows an agreement page in a web view and waits until the user agrees or exits, reporting the
 * choice through the ActionCallBack. initContent binds the widgets first, then wires the listeners
 * and web interceptors, then loads the page and starts a five-second countdown that holds the
 * agree button disabled. This order matters because the listeners and the timer use the widgets
 * found in the first step. Exiting reports code 2 and agreeing reports code 1, each after the
 * dialog is closed.
 */
package com.norlatro.layout.dialog.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseFullScreenDialog;
import com.norlatro.layout.bean.AgreementInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.EventReporter;
import com.norlatro.layout.manager.FloatLifecycleManager;
import com.norlatro.layout.util.UrlUtil;
import com.norlatro.layout.util.WebSettingsUtils;
import com.norlatro.layout.widget.webview.YLWebView;
import com.norlatro.layout.widget.webview.impl.ErrorPageImpl;
import com.norlatro.layout.widget.webview.impl.ErrorSslImpl;
import com.norlatro.layout.widget.webview.impl.LoadingViewImpl;
import com.norlatro.layout.widget.webview.impl.OverrideUrlImpl;
import com.norlatro.layout.widget.webview.impl.TitleImpl;

public class PrivacyDialog extends BaseFullScreenDialog {
    private AgreementInfo agreementInfo;
    private UserInfo userInfo;
    private RelativeLayout rootLayout;
    private YLWebView webView;
    private ImageView mImgBack;
    private TextView titleView;
    private ProgressBar mPbLoading;
    private TextView exitButton;
    private TextView continueButton;
    private ActionCallBack callback;
    private ErrorPageImpl errorPage;
    /**
     * Host name of the agreement URL, computed in the constructor and handed to the URL-override
     * interceptor.
     */
    private String mReferer;

    public PrivacyDialog(Context context, AgreementInfo agreementInfo, UserInfo userInfo, ActionCallBack callback) {
        super(context);
        // The back key does not close it: its buttons and its back arrow do.
        setCancelable(false);
        this.agreementInfo = agreementInfo;
        this.userInfo = userInfo;
        this.callback = callback;
        this.mReferer = UrlUtil.getHostName(agreementInfo.getUrl());
    }

    private void initData() {
        webView.loadUrl(agreementInfo.getUrl());
        // Runs for 5000 ms with a tick every 1000 ms, and the label shows whole seconds left minus
        // one. A tick at 3000 ms shows (2s), and any tick below 2000 ms enables the button and
        // drops the count.
        CountDownTimer timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.i("millisUntilFinished：" + millisUntilFinished);
                if (millisUntilFinished / 1000 <= 1) {
                    continueButton.setText("同意并继续");
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setText("同意并继续" + "(" + ((millisUntilFinished / 1000 - 1)) + "s)");
                }
            }

            @Override
            public void onFinish() {
                // a last tick skipped (a busy main thread) still ends enabled
                onTick(0);
            }
        };
        timer.start();
    }

    private void initListener() {
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the web view the arrow steps back through history; at the first page it
                // leaves the dialog through the dialog manager.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    DialogManager.getInstance().backFromPrivacyDialog();
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().closePrivacyDialog();
                callback.onActionResult(2, null);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends type 4 with the agreement's update time and the user's name and access
                // token, before the dialog closes and the caller receives 1.
                EventReporter.getInstance().reportAgreement(mContext, "4", agreementInfo.getUpdatedAt(),
                        userInfo.getUserName(), userInfo.getAccessToken());
                DialogManager.getInstance().closePrivacyDialog();
                callback.onActionResult(1, null);
            }
        });

        errorPage = new ErrorPageImpl(mContext);
        webView.setErrorInterceptor(errorPage);
        webView.setStatusInterceptor(new LoadingViewImpl(mPbLoading) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The test is whether the agreement URL contains the loaded URL, so the agreement
                // page itself, or any URL that is a substring of it, hides the arrow. The same
                // test runs when a link is followed, which keeps the arrow right for redirects and
                // history.
                if (agreementInfo.getUrl().contains(url)) {
                    mImgBack.setVisibility(View.GONE);
                } else {
                    mImgBack.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setErrorSslInterceptor(new ErrorSslImpl());
        // The cast needs the dialog to be built with an Activity context, and the JS bridge relies
        // on the same.
        webView.setOverrideUrlInterceptor(new OverrideUrlImpl((Activity) mContext, mReferer) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (agreementInfo.getUrl().contains(url)) {
                    mImgBack.setVisibility(View.GONE);
                } else {
                    mImgBack.setVisibility(View.VISIBLE);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setTitleInterceptor(new TitleImpl(titleView));
    }

    private void initView() {
        titleView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_user_login_privacy_title");
        mImgBack = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_user_login_privacy_iv_back");
        rootLayout = (RelativeLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_user_login_privacy_layout");
        exitButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_user_login_privacy_tv_exit");
        continueButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_user_login_privacy_tv_continue");
        mPbLoading = (ProgressBar) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_user_login_privacy_progressBar");
        webView = (YLWebView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_user_login_privacy_web");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Exposes WebJsBridge to page scripts under the name obj, so the error page can call
        // reloadURL.
        webView.addJavascriptInterface(new WebJsBridge(), "obj");
        WebSettingsUtils.initSettings(webView.getSettings());

        // The button starts disabled and the arrow hidden; the countdown enables the button, and
        // each page load decides the arrow.
        continueButton.setEnabled(false);
        mImgBack.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        initView();
        initListener();
        initData();
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_login_privacy");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tells the floating-window lifecycle manager that a dialog is now on screen.
        FloatLifecycleManager.getInstance().onDialogAttached();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the web view's content and then detaches it from the layout once the dialog
        // leaves the window.
        webView.removeAll();
        rootLayout.removeView(webView);
    }

    class WebJsBridge {
        @JavascriptInterface
        public void reloadURL() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(errorPage.getReloadURL());
                }
            });
        }
    }

}
