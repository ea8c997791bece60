/*
 * Static holder for the current session: the channel and aggregate users, server time and
 * switches, role, floating-ball config and the refresh token. It also starts the login flow.
 * autoLogin looks up the last account, named in ChannelPrefs, inside AccountStorage. It token-logs
 * in through LoginManager when a token is saved, and otherwise opens the login dialog prefilled by
 * reLoginWithSaved. The fields are plain static variables with no synchronization.
 */
package com.norlatro.layout.storage;

import android.content.Context;
import android.text.TextUtils;

import com.norlatro.layout.bean.NowTimeInfo;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.flow.LoginManager;
import com.norlatro.layout.manager.DialogManager;

/**
 * 当前会话：登录的用户、服务器时间和 SDK 配置、角色、悬浮球配置，以及登录页面的入口
 */
public class UserSession {
    /** 渠道(平台)用户，含渠道令牌 */
    private static UserInfo userInfo;
    /** 聚合用户，含聚合令牌 */
    private static UserInfo juheUserInfo;
    /**
     * Holds the server switches read by the three checks below. While it is null, all three return
     * false.
     */
    private static NowTimeInfo nowTimeInfo;
    /**
     * Its server id selects the voucher list. Null means no role has been set.
     */
    private static RoleInfo roleInfo;
    private static FloatInfoResponse floatInfo;
    /** 令牌登录进行中时使用的刷新令牌，登录完成后清空 */
    private static String refreshToken;

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static UserInfo getJuheUserInfo() {
        return juheUserInfo;
    }

    public static void setJuheUserInfo(UserInfo info) {
        juheUserInfo = info;
    }

    public static NowTimeInfo getNowTimeInfo() {
        return nowTimeInfo;
    }

    public static void setNowTimeInfo(NowTimeInfo info) {
        nowTimeInfo = info;
    }

    public static RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public static void setRoleInfo(RoleInfo info) {
        roleInfo = info;
    }

    public static FloatInfoResponse getFloatInfo() {
        return floatInfo;
    }

    public static void setFloatInfo(FloatInfoResponse info) {
        floatInfo = info;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static void setRefreshToken(String token) {
        refreshToken = token;
    }

    /**
     * 是否开启实名认证
     */
    public static boolean isCertificationEnabled() {
        // Switch values are compared to "1", so any other value or a missing value means off.
        return nowTimeInfo != null && "1".equals(nowTimeInfo.getCertificationSwitch());
    }

    /**
     * 是否先完成登录再提示实名认证(拒绝认证则登出)；否则认证通过后才完成登录
     */
    public static boolean isLoginBeforeRealName() {
        return nowTimeInfo != null && "1".equals(nowTimeInfo.getLoginBeforeCertification());
    }

    /**
     * 是否支付前须已实名
     */
    public static boolean isPayRestricted() {
        return nowTimeInfo != null && "1".equals(nowTimeInfo.getPayCertification());
    }

    /**
     * 用上次登录的账号自动登录(令牌登录)；没有可用的账号时打开登录页面
     */
    public static void autoLogin(Context context) {
        String account = ChannelPrefs.getInstance(context).loadKey(ChannelPrefs.LAST_LOGIN_NAME_KEY);
        // A missing last account skips the storage lookup entirely.
        UserInfo saved = TextUtils.isEmpty(account) ? null : new AccountStorage(context).getUserByAccount(account);
        // Without a saved token, automatic login can't work, so the dialog is shown.
        if (saved == null || TextUtils.isEmpty(saved.getToken())) {
            reLoginWithSaved(context);
            return;
        }
        // Passes the account's saved refresh token and login type along with its token.
        new LoginManager().loginWithRefreshToken(context, null, saved.getRefreshToken(), saved.getToken(),
                saved.getAccount(), saved.getLoginType());
    }

    /**
     * 打开登录页面，填入上次登录的账号(没有时填入最近保存的账号)
     */
    public static void reLoginWithSaved(Context context) {
        AccountStorage storage = new AccountStorage(context);
        UserInfo saved = storage.getUserByAccount(ChannelPrefs.getInstance(context).loadKey(ChannelPrefs.LAST_LOGIN_NAME_KEY));
        // Falls back to the most recently logged-in saved account, since getUserList sorts newest
        // first.
        if (saved == null && !storage.getUserList().isEmpty()) {
            saved = storage.getUserList().get(0);
        }
        // The password is prefilled from the decrypted store. It may be empty for accounts saved
        // through token logins.
        DialogManager.getInstance().showLoginDialog(context, saved == null ? "" : saved.getAccount(),
                saved == null ? "" : saved.getPassword());
    }

    /**
     * 回到登录页面，填入给定的账号和密码
     */
    public static void showLoginDialog(Context context, String account, String password) {
        DialogManager.getInstance().showLoginDialog(context, account, password);
    }

    /** 图片上传(OSS)的配置，来自接口列表 */
    public static String getAccessKey() {
        // Empty when the interface list has no such entry, as with the other three OSS values.
        return InterfacePrefs.getInstance().getString("OSS_ACCESS_KEY");
    }

    public static String getSecretKey() {
        return InterfacePrefs.getInstance().getString("OSS_SECRET_KEY");
    }

    public static String getEndPoint() {
        return InterfacePrefs.getInstance().getString("OSS_ENDPOINT");
    }

    public static String getBucket() {
        return InterfacePrefs.getInstance().getString("OSS_BUCKET");
    }
}
