/*
 * Replaces the WebView's own dialogs for page alerts, confirms, prompts and leave-page questions.
 * In onJsPrompt, the JsPromptResult also carries the text the user enters, and defaultValue is the
 * text the prompt starts with.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * JS提示框拦截器(window.alert、window.confirm、window.prompt、onbeforeunload)。
 * 每个方法都必须调用 result.confirm() 或 result.cancel()，否则页面一直等待
 */
public interface JsInterceptor {
    void onJsAlert(WebView view, String url, String message, JsResult result);

    void onJsBeforeUnload(WebView view, String url, String message, JsResult result);

    void onJsConfirm(WebView view, String url, String message, JsResult result);

    void onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
}
