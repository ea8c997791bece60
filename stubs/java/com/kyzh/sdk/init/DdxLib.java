/*
 * Stand-in for the channel SDK's entry point (com.kyzh.sdk, an outside sign-in and billing service
 * that no registry serves). It shows no dialog and calls no server: init needs an app id and both
 * keys; the login makes up a user from the app id and the app's package and a new token each time,
 * unless a test's own call (failNextLogin) has said that the next one fails; a role report needs the
 * logged-in user and the app id; a payment answers unpaid unless a test's own call (markPaid) has
 * said that the order is paid. Listeners are answered at once.
 */
package com.kyzh.sdk.init;

import android.app.Activity;
import android.text.TextUtils;

import com.kyzh.sdk.listener.AccountListener;
import com.kyzh.sdk.listener.PayListener;
import com.kyzh.sdk.listener.PushRoleListener;
import com.kyzh.sdk.listener.initListener;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class DdxLib {

    private static String appId;
    private static String user;
    private static final Set<String> paidOrders = new HashSet<>();
    private static String loginError;

    public static void init(Activity activity, String appId, String loginKey, String payKey, boolean debug, initListener listener) {
        DdxLib.user = null;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(loginKey) || TextUtils.isEmpty(payKey)) {
            DdxLib.appId = null;
            listener.error();
            return;
        }
        DdxLib.appId = appId;
        listener.success();
    }

    public static void startLoginDialog(Activity activity, AccountListener listener) {
        if (appId == null) {
            listener.error("未初始化");
            return;
        }
        if (loginError != null) {
            listener.error(loginError);
            loginError = null;
            return;
        }
        user = "ddx" + Integer.toHexString((appId + "/" + activity.getPackageName()).hashCode());
        listener.success(UUID.randomUUID().toString().replace("-", ""), user);
    }

    /** Binds the channel's account view to the activity; the stand-in has none. */
    public static void bind(Activity activity) {
    }

    public static void pushRoleInfo(String roleName, String roleId, String roleLevel, String vip, String serverId,
                                    String serverName, String userId, String appId, PushRoleListener listener) {
        if (user == null || !user.equals(userId)) {
            listener.error("用户未登录");
        } else if (!TextUtils.equals(appId, DdxLib.appId)) {
            listener.error("appId 错误");
        } else {
            listener.success();
        }
    }

    public static void startPay(Activity activity, String amount, String orderId, PayListener listener) {
        if (user == null) {
            listener.error("用户未登录");
        } else if (paidOrders.contains(orderId)) {
            listener.success(orderId);
        } else {
            listener.error("订单 " + orderId + " 未支付");
        }
    }

    /** For tests: the next login dialog ends with this error (for example the player closes it). */
    public static void failNextLogin(String msg) {
        loginError = msg;
    }

    /** For tests: the player has paid this order. */
    public static void markPaid(String orderId) {
        paidOrders.add(orderId);
    }
}
