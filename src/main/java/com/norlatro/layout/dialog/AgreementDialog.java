/*
 * A full-screen dialog built from the mixsdk_dialog_agreement layout. initContent finds the
 * WebView, applies the shared settings and a plain WebViewClient, wires the title bar's back
 * button to onBackPressed, and loads the url. onDetachedFromWindow destroys the WebView once the
 * dialog leaves the window.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseFullScreenDialog;
import com.norlatro.layout.util.WebSettingsUtils;

/**
 * 用户协议 / 隐私政策 page: the agreement's web page under a title bar. Back goes back in the page
 * history, then closes.
 */
public class AgreementDialog extends BaseFullScreenDialog {
    private String title;
    private String url;
    private WebView webView;

    public AgreementDialog(Context context, String title, String url) {
        super(context);
        this.title = title;
        this.url = url;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_agreement");
    }

    @Override
    public void initContent() {
        webView = (WebView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_agreement_web");
        WebSettingsUtils.initSettings(webView.getSettings());
        // With a WebViewClient set, links that are followed load inside this WebView instead of
        // being handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setTitleText(title);
        // Routing the title bar button through onBackPressed gives it the same page-history
        // behaviour as the back key.
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // webView is null if initContent never ran, and in that case back just closes the dialog.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            // Destroyed after super returns, which frees the page once the dialog is off screen.
            webView.destroy();
        }
    }
}
