/*
 * Answers a page's request for location through the origin's callback and its other resource
 * requests through PermissionRequest, and is told when a prompt or request is withdrawn.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

/**
 * 权限拦截器：地理位置与摄像头/麦克风等权限请求
 */
public interface PermissionInterceptor {
    void onGeolocationPermissionsHidePrompt();

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    void onPermissionRequest(PermissionRequest request);

    void onPermissionRequestCanceled(PermissionRequest request);
}
