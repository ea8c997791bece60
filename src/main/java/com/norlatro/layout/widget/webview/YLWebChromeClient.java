/*
 * Routes WebView browser-chrome callbacks to optional interceptor objects, one field per concern,
 * which the owning view installs and clears through the package-private setters and removers.
 * Callbacks that only report an event run the default WebChromeClient handling first and then
 * notify the interceptor, if one is set. Callbacks whose boolean result says whether the app took
 * over the event return true as soon as an interceptor is set. That skips WebView's default
 * dialog, console or window handling and leaves the interceptor to finish it; without one they
 * return the default result. A null field simply turns that concern off.
 */
package com.norlatro.layout.widget.webview;

import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norlatro.layout.widget.webview.interceptor.ConsoleLogInterceptor;
import com.norlatro.layout.widget.webview.interceptor.CustomViewInterceptor;
import com.norlatro.layout.widget.webview.interceptor.ErrorInterceptor;
import com.norlatro.layout.widget.webview.interceptor.FileChooserInterceptor;
import com.norlatro.layout.widget.webview.interceptor.JsInterceptor;
import com.norlatro.layout.widget.webview.interceptor.PermissionInterceptor;
import com.norlatro.layout.widget.webview.interceptor.StatusInterceptor;
import com.norlatro.layout.widget.webview.interceptor.TitleInterceptor;
import com.norlatro.layout.widget.webview.interceptor.WindowInterceptor;
import com.ylwl.fixpatch.AntilazyLoad;

public class YLWebChromeClient extends WebChromeClient {
    // 控制台日志拦截器
    private ConsoleLogInterceptor consoleLogInterceptor;
    // 自定义视图拦截器
    private CustomViewInterceptor customViewInterceptor;
    // 错误拦截器
    private ErrorInterceptor errorInterceptor;
    // 文件选择器(Input标签)拦截器
    private FileChooserInterceptor fileChooserInterceptor;
    // JS提示框拦截器(window.alert、window.confirm、window.prompt、onbeforeunload)
    private JsInterceptor jsInterceptor;
    // 权限拦截器
    private PermissionInterceptor permissionInterceptor;
    // 状态拦截器
    private StatusInterceptor statusInterceptor;
    // 标题拦截器
    private TitleInterceptor titleInterceptor;
    // 窗口拦截器
    private WindowInterceptor windowInterceptor;

    public YLWebChromeClient() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 关闭页面时调用（window.close）
     */
    @Override
    public void onCloseWindow(WebView window) {
        // Unlike the boolean callbacks, default handling always runs here, and the interceptor is
        // told afterwards.
        super.onCloseWindow(window);
        if (windowInterceptor != null) {
            windowInterceptor.onCloseWindow(window);
        }
    }

    /**
     * 输出JS控制台日志
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, so WebView does not log it itself.
        if (consoleLogInterceptor != null) {
            consoleLogInterceptor.onConsoleMessage(consoleMessage);
            return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * 创建新窗口（Target=_blank）
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning true tells WebView a new window is being created, so the interceptor must then
        // supply the new WebView through resultMsg; the default result declines the window.
        if (windowInterceptor != null) {
            windowInterceptor.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            return true;
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * 隐藏地理位置权限请求
     */
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        if (permissionInterceptor != null) {
            permissionInterceptor.onGeolocationPermissionsHidePrompt();
        }
    }

    /**
     * 显示地理位置权限请求
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The interceptor gets origin and callback after default handling; callback.invoke is how
        // a decision reaches the page.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        if (permissionInterceptor != null) {
            permissionInterceptor.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * 关闭全屏视图
     */
    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (customViewInterceptor != null) {
            customViewInterceptor.onHideCustomView();
        }
    }

    /**
     * 显示JS警报框（弹窗）
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Once true is returned the page stays blocked until someone calls confirm or cancel on
        // result, so an interceptor must always answer it.
        if (jsInterceptor != null) {
            jsInterceptor.onJsAlert(view, url, message, result);
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    /**
     * 离开页面前的确认框（onbeforeunload）
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // The same answer rule as for alerts applies: result.confirm leaves the page and
        // result.cancel stays on it.
        if (jsInterceptor != null) {
            jsInterceptor.onJsBeforeUnload(view, url, message, result);
            return true;
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * 显示JS确认框（弹窗）
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // The page's window.confirm returns true only if the interceptor calls result.confirm;
        // cancel makes it return false.
        if (jsInterceptor != null) {
            jsInterceptor.onJsConfirm(view, url, message, result);
            return true;
        }
        return super.onJsConfirm(view, url, message, result);
    }

    /**
     * JS输入框（弹窗）
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The interceptor answers with result.confirm carrying the typed text, which becomes
        // window.prompt's return value, or with cancel, which gives null; defaultValue is only
        // passed along so it can prefill the input.
        if (jsInterceptor != null) {
            jsInterceptor.onJsPrompt(view, url, message, defaultValue, result);
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * 权限请求
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The default handling denies the request, so it runs only when no interceptor answers it.
        if (permissionInterceptor != null) {
            permissionInterceptor.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    /**
     * 取消权限请求
     */
    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        // Super runs first, then the interceptor learns that a request it may still hold from
        // onPermissionRequest was withdrawn.
        super.onPermissionRequestCanceled(request);
        if (permissionInterceptor != null) {
            permissionInterceptor.onPermissionRequestCanceled(request);
        }
    }

    /**
     * 页面加载进度变化（0 ~ 100）
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (statusInterceptor != null) {
            statusInterceptor.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 接收到页面标题
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The title interceptor is fed before the error check, so it receives error titles too.
        super.onReceivedTitle(view, title);
        if (titleInterceptor != null) {
            titleInterceptor.setTitle(title);
        }
        // 根据标题判断是否为错误页面
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                (title.contains("404") ||
                        title.contains("500") ||
                        title.contains("504") ||
                        title.contains("Error") ||
                        title.contains("找不到网页") ||
                        title.contains("网页无法打开"))) {
            // Error pages are guessed from the title only below API 23 (M); for a title such as
            // "404 Not Found" on API 21 the error interceptor receives the view's current URL.
            // Matching is a case-sensitive substring search, so "HTTP error" does not match
            // "Error", while any title that merely contains "500" does.
            if (errorInterceptor != null) {
                errorInterceptor.onErrorPage(view, view.getUrl());
            }
        }
    }

    /**
     * 显示自定义视图（视频播放）
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        if (customViewInterceptor != null) {
            customViewInterceptor.onShowCustomView(view, callback);
        }
    }

    /**
     * 显示自定义视图（视频播放）
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is not forwarded: the interceptor gets the same two-argument
        // call as the other overload.
        super.onShowCustomView(view, requestedOrientation, callback);
        if (customViewInterceptor != null) {
            customViewInterceptor.onShowCustomView(view, callback);
        }
    }

    /**
     * 文件选择器（Input标签）
     */
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning true promises WebView that filePathCallback will be called later, so the
        // interceptor must call it, with null if nothing is picked, before a chooser can open
        // again. The webView argument is not passed on.
        if (fileChooserInterceptor != null) {
            fileChooserInterceptor.onShowFileChooser(filePathCallback, fileChooserParams);
            return true;
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    /**
     * 文件选择器（Input标签）
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback,
                                String acceptType,
                                String capture) {
        // This does not override any public WebChromeClient method; with no file chooser
        // interceptor the call does nothing and valueCallback is never answered.
        if (fileChooserInterceptor != null) {
            fileChooserInterceptor.openFileChooser(valueCallback, acceptType, capture);
        }
    }

    void removeAll() {
        // Clears every interceptor except windowInterceptor, which only removeWindowInterceptor
        // resets, so a window interceptor set earlier keeps receiving onCreateWindow and
        // onCloseWindow.
        removeFileChooserInterceptor();
        removeTitleInterceptor();
        removeErrorInterceptor();
        removeStatusInterceptor();
        removeJsInterceptor();
        removeCustomViewInterceptor();
        removePermissionInterceptor();
        removeConsoleLogInterceptor();
    }

    void removeConsoleLogInterceptor() {
        consoleLogInterceptor = null;
    }

    void removeCustomViewInterceptor() {
        customViewInterceptor = null;
    }

    void removeErrorInterceptor() {
        errorInterceptor = null;
    }

    void removeFileChooserInterceptor() {
        fileChooserInterceptor = null;
    }

    void removeJsInterceptor() {
        jsInterceptor = null;
    }

    void removePermissionInterceptor() {
        permissionInterceptor = null;
    }

    void removeStatusInterceptor() {
        statusInterceptor = null;
    }

    void removeTitleInterceptor() {
        titleInterceptor = null;
    }

    void removeWindowInterceptor() {
        windowInterceptor = null;
    }

    /**
     * Setters and removers are package-private, so outside this package interceptors change only
     * through YLWebView; passing null to a setter has the same effect as the matching remover.
     */
    void setConsoleLogInterceptor(ConsoleLogInterceptor interceptor) {
        this.consoleLogInterceptor = interceptor;
    }

    void setCustomViewInterceptor(CustomViewInterceptor interceptor) {
        this.customViewInterceptor = interceptor;
    }

    /**
     * YLWebView passes the same ErrorInterceptor to its WebViewClient too, so one object can get
     * calls from both clients; here it is used only for title-based detection in onReceivedTitle.
     */
    void setErrorInterceptor(ErrorInterceptor interceptor) {
        this.errorInterceptor = interceptor;
    }

    void setFileChooserInterceptor(FileChooserInterceptor interceptor) {
        this.fileChooserInterceptor = interceptor;
    }

    void setJsInterceptor(JsInterceptor interceptor) {
        this.jsInterceptor = interceptor;
    }

    void setPermissionInterceptor(PermissionInterceptor interceptor) {
        this.permissionInterceptor = interceptor;
    }

    /**
     * YLWebView hands the same StatusInterceptor to its WebViewClient as well; this client only
     * reports progress to it.
     */
    void setStatusInterceptor(StatusInterceptor interceptor) {
        this.statusInterceptor = interceptor;
    }

    void setTitleInterceptor(TitleInterceptor interceptor) {
        this.titleInterceptor = interceptor;
    }

    void setWindowInterceptor(WindowInterceptor interceptor) {
        this.windowInterceptor = interceptor;
    }
}
