/*
 * Keeps at most one dialog per kind in a HashMap: show closes whatever holds that kind, stores the
 * new dialog and shows it, and every close method is dismiss on its kind. Several screens share a
 * kind on purpose, such as account registration with the login page, the forgot-password steps,
 * and the short panel dialogs under DIALOG, so opening one closes the other. Results go back
 * through ActionCallBack codes, and the privacy callback and login-form listener are kept in
 * fields so later calls can reach the open page. One shared instance and map are used without
 * locking.
 */
package com.norlatro.layout.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pudding.log.Logger;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.bean.AgreementInfo;
import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.UserName;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.SelectVoucherCallBack;
import com.norlatro.layout.dialog.AgreementDialog;
import com.norlatro.layout.dialog.CommonDialog;
import com.norlatro.layout.dialog.ExitDialog;
import com.norlatro.layout.dialog.LoadingDialog;
import com.norlatro.layout.dialog.PermissionDialog;
import com.norlatro.layout.dialog.SelectBottomSheetDialog;
import com.norlatro.layout.dialog.VerifyCodeDialog;
import com.norlatro.layout.dialog.account.AccountChooseDialog;
import com.norlatro.layout.dialog.account.AccountInfoDialog;
import com.norlatro.layout.dialog.account.AccountRegisterDialog;
import com.norlatro.layout.dialog.account.BindPhoneDialog;
import com.norlatro.layout.dialog.account.ForgotPasswordDialog;
import com.norlatro.layout.dialog.account.LoggingInDialog;
import com.norlatro.layout.dialog.account.LoginDialog;
import com.norlatro.layout.dialog.account.LoginOtherDialog;
import com.norlatro.layout.dialog.account.PersonalInfoGuideDialog;
import com.norlatro.layout.dialog.account.PrivacyDialog;
import com.norlatro.layout.dialog.account.RealNameDialog;
import com.norlatro.layout.dialog.account.RegisterTelDialog;
import com.norlatro.layout.dialog.account.ResetPasswordDialog;
import com.norlatro.layout.dialog.afterlogin.GetPhotoDialog;
import com.norlatro.layout.dialog.afterlogin.GiftKeyDialog;
import com.norlatro.layout.dialog.afterlogin.ImagePreviewDialog;
import com.norlatro.layout.dialog.afterlogin.MsgInputDialog;
import com.norlatro.layout.dialog.afterlogin.NoticeListDialog;
import com.norlatro.layout.dialog.afterlogin.OrderLoadingDialog;
import com.norlatro.layout.dialog.afterlogin.VoucherSelectDialog;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.task.UserInfoTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 弹窗管理：opens every SDK dialog by name, keeps the one of each kind that is open, and closes it
 * when a flow asks. Opening a kind again replaces the dialog of that kind. Short-lived panel
 * dialogs share one kind, closed by dismissDialog.
 */
public class DialogManager {
    /**
     * Kind keys for the dialogs map; two show methods that use the same constant replace each
     * other.
     */
    private static final String LOGIN = "login";
    private static final String LOGIN_WAIT = "login_wait";
    private static final String REGISTER = "register";
    private static final String OTHER_LOGIN = "other_login";
    private static final String FORGOT = "forgot";
    private static final String VERIFY = "verify";
    private static final String REAL_NAME = "real_name";
    private static final String BIND_PHONE = "bind_phone";
    private static final String ACCOUNT_INFO = "account_info";
    private static final String CANCELLATION = "cancellation";
    private static final String IN_LIMIT = "in_limit";
    private static final String GUIDE = "guide";
    private static final String AGREEMENT = "agreement";
    private static final String PRIVACY = "privacy";
    private static final String NOTICE = "notice";
    private static final String EXIT = "exit";
    private static final String PAY = "pay";
    private static final String EXIT_CONFIRM = "exit_confirm";
    private static final String VOUCHER = "voucher";
    private static final String CHECKING = "checking";
    private static final String CANCEL_PAY = "cancel_pay";
    private static final String PAY_SUCCESS = "pay_success";
    private static final String PAY_CANCEL = "pay_cancel";
    private static final String EXIT_PAY = "exit_pay";
    private static final String LOADING = "loading";
    private static final String DIALOG = "dialog";

    private static DialogManager instance;

    /**
     * An entry stays after its dialog closes by itself, from its own button or the back key, which
     * is why isShowing and isDialogShowing ask Dialog.isShowing rather than checking presence.
     */
    private final HashMap<String, Dialog> dialogs = new HashMap<>();
    /**
     * Set by showLoginDialog and never cleared; getAccountListener guards it by looking for a
     * LoginDialog under LOGIN.
     */
    private AccountListener accountListener;
    /**
     * The last callback given to showPrivacyDialog, kept for backFromPrivacyDialog.
     */
    private ActionCallBack privacyCallBack;

    /**
     * Fills the open login page's form: the saved-account list calls it after a deletion.
     */
    public interface AccountListener {
        void setAccount(String account, String password);
    }

    private DialogManager() {
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    private <T extends Dialog> T show(String kind, T dialog) {
        // Closes the previous dialog of this kind first, so two of one kind are never shown
        // together.
        dismiss(kind);
        dialogs.put(kind, dialog);
        dialog.show();
        return dialog;
    }

    private void dismiss(String kind) {
        // Removed from the map whether or not it is still showing, so a closed dialog does not
        // linger.
        Dialog dialog = dialogs.remove(kind);
        if (dialog != null && dialog.isShowing()) {
            // Dismissing a dialog whose window is gone, for example after its activity was
            // destroyed, can throw; the error is only logged.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.e("dismiss " + kind + ": " + e.getMessage());
            }
        }
    }

    private boolean isShowing(String kind) {
        Dialog dialog = dialogs.get(kind);
        return dialog != null && dialog.isShowing();
    }

    private CommonDialog showCommon(String kind, Context context, String title, String message, String leftText,
                                    String rightText, View.OnClickListener left, View.OnClickListener right) {
        // Every common-dialog kind goes through show, so the same one-per-kind rule applies.
        return show(kind, new CommonDialog(context, title, message, leftText, rightText, left, right));
    }

    // ==================== 登录、注册 ====================

    /**
     * 账号注册 (account name and password), where the phone register page's "普通注册" leads. It is
     * kept as the login page, so dismissLoginDialog closes it too.
     */
    public void showAccountRegisterDialog(Context context) {
        // Stored under LOGIN, so it replaces an open login page and a later login page replaces
        // it.
        show(LOGIN, new AccountRegisterDialog(context));
    }

    /**
     * The login page, its form filled with account and password (empty values leave it blank).
     */
    public void showLoginDialog(Context context, String account, String password) {
        final LoginDialog loginDialog = new LoginDialog(context, account, password);
        // The listener captures this particular LoginDialog; the next showLoginDialog replaces
        // both.
        accountListener = new AccountListener() {
            @Override
            public void setAccount(String account, String password) {
                loginDialog.fillAccount(account, password);
            }
        };
        show(LOGIN, loginDialog);
    }

    public LoginDialog getLoginDialog() {
        Dialog dialog = dialogs.get(LOGIN);
        // Null when LOGIN holds an AccountRegisterDialog or nothing; whether the page is still
        // showing is not checked.
        return dialog instanceof LoginDialog ? (LoginDialog) dialog : null;
    }

    /**
     * Null unless the login page is open.
     */
    public AccountListener getAccountListener() {
        // Goes by presence in the map, so a login page that closed itself still lets the listener
        // through.
        return getLoginDialog() != null ? accountListener : null;
    }

    public void dismissLoginDialog() {
        dismiss(LOGIN);
    }

    /**
     * A login page or a running login is on the screen.
     */
    public boolean isLoggingIn() {
        // Checks the showing state of both kinds, so a dialog that closed on its own no longer
        // counts.
        return isShowing(LOGIN) || isShowing(LOGIN_WAIT);
    }

    public void showLoginWaitDialog(Context context, String account, View.OnClickListener switchListener) {
        // LOGIN_WAIT is a separate kind, so opening the waiting dialog leaves the login page in
        // place.
        show(LOGIN_WAIT, new LoggingInDialog(context, account, switchListener));
    }

    public boolean isLoginWaitDialogShowing() {
        return isShowing(LOGIN_WAIT);
    }

    public void dismissLoginWaitDialog() {
        dismiss(LOGIN_WAIT);
    }

    public void showRegister(Context context) {
        show(REGISTER, new RegisterTelDialog(context));
    }

    public void closeRegisterTelDialog() {
        dismiss(REGISTER);
    }

    public void showOtherLogin(Context context) {
        show(OTHER_LOGIN, new LoginOtherDialog(context));
    }

    public void closeLoginOtherDialog() {
        dismiss(OTHER_LOGIN);
    }

    /**
     * The three steps of a forgotten password share one kind: each step replaces the one before.
     */
    public void showForgotPassword(Context context) {
        show(FORGOT, new ForgotPasswordDialog(context));
    }

    public void showAccountChoose(Context context, ArrayList<UserName> userNames, String code) {
        show(FORGOT, new AccountChooseDialog(context, userNames, code));
    }

    public void showResetPassword(Context context, String account, String code) {
        show(FORGOT, new ResetPasswordDialog(context, account, code));
    }

    public void dismissForgotPassword() {
        dismiss(FORGOT);
    }

    public void showVerifyDialog(Context context, ActionCallBack callBack, boolean cancelable) {
        show(VERIFY, new VerifyCodeDialog(context, callBack, cancelable));
    }

    /**
     * userName null means the logged-in user's.
     */
    public Dialog showRealNameDialog(Context context, boolean mustVerify, int type, String userName, ActionCallBack callBack) {
        // With neither a name nor a session user, null is passed on unchanged.
        if (userName == null && UserSession.getUserInfo() != null) {
            userName = UserSession.getUserInfo().getUserName();
        }
        return show(REAL_NAME, new RealNameDialog(context, mustVerify, type, userName, callBack));
    }

    public Dialog showBindPhoneDialog(Context context, UserInfo userInfo, boolean beforePay) {
        return show(BIND_PHONE, new BindPhoneDialog(context, userInfo, beforePay));
    }

    public void clearBindPhoneDialog() {
        dismiss(BIND_PHONE);
    }

    public Dialog showAccountInfoDialog(Context context, String account, String password) {
        return show(ACCOUNT_INFO, new AccountInfoDialog(context, account, password));
    }

    /**
     * The account asked to be deleted: revoke the request and log in, or go back.
     */
    public void showCancellationDialog(Context context, View.OnClickListener revokeListener, View.OnClickListener cancelListener) {
        // The left button gets cancelListener and the right one revokeListener, in the order
        // showCommon takes them.
        showCommon(CANCELLATION, context, "提示", "该账号已申请注销，撤销注销申请后才能继续登录", "取消", "撤销注销",
                cancelListener, revokeListener);
    }

    public void dismissCancellationDialog() {
        dismiss(CANCELLATION);
    }

    /**
     * 防沉迷：the server refused the login for now. Confirming reports 1 with the current server
     * time, which the login sends again; going back reports 2, the back key (when cancelable) 3.
     */
    public void showInLimitDialog(Context context, final ActionCallBack callBack, boolean cancelable) {
        // The buttons close the dialog with dismiss, which does not fire the cancel listener, so
        // only a real cancel such as the back key reports 3.
        CommonDialog dialog = showCommon(IN_LIMIT, context, "防沉迷提示",
                "根据国家防沉迷规定，当前时段无法登录游戏，请在规定时段内登录", "返回登录", "重新登录",
                v -> {
                    dismiss(IN_LIMIT);
                    callBack.onActionResult(2, null);
                },
                v -> {
                    dismiss(IN_LIMIT);
                    // Formatted in GMT+8 from MixSDK.getNewTime, in the yyyy-MM-dd HH:mm:ss form
                    // of NOW_TIME's nowTime1, whatever the device's time zone.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    callBack.onActionResult(1, format.format(new Date(MixSDK.getNewTime())));
                });
        // Applied after showing; with cancelable false the back key neither closes the dialog nor
        // reports 3.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(d -> callBack.onActionResult(3, null));
    }

    public void showPersonalInfoGuide(Activity activity, ActionCallBack callBack) {
        show(GUIDE, new PersonalInfoGuideDialog(activity, callBack));
    }

    public void dismissPersonalInfoGuide() {
        dismiss(GUIDE);
    }

    public void showUserAgreement(Context context, String url) {
        showAgreement(context, "用户协议", url);
    }

    public void showPrivacyAgreement(Context context, String url) {
        showAgreement(context, "隐私政策", url);
    }

    private void showAgreement(Context context, String title, String url) {
        if (TextUtils.isEmpty(url)) {
            // No dialog opens for an empty address, and an agreement dialog already open stays as
            // it is.
            ToastUtils.show("(MixSDK)《" + title + "》地址不存在，请联系客服");
            return;
        }
        show(AGREEMENT, new AgreementDialog(context, title, url));
    }

    /**
     * The updated agreement a user has to accept: 1 on continue, 2 on exit, 3 on back.
     */
    public void showPrivacyDialog(Context context, AgreementInfo agreementInfo, UserInfo userInfo, ActionCallBack callBack) {
        // Kept so a back press handled elsewhere can report 3 to the same callback through
        // backFromPrivacyDialog.
        privacyCallBack = callBack;
        show(PRIVACY, new PrivacyDialog(context, agreementInfo, userInfo, callBack));
    }

    public void closePrivacyDialog() {
        dismiss(PRIVACY);
    }

    public void backFromPrivacyDialog() {
        dismiss(PRIVACY);
        // Null only before the first showPrivacyDialog; afterwards the last callback is used even
        // if its dialog is gone.
        if (privacyCallBack != null) {
            privacyCallBack.onActionResult(3, null);
        }
    }

    public void showNoticeListDialog(Context context, ArrayList<NoticeInfo> notices) {
        show(NOTICE, new NoticeListDialog(context, notices));
    }

    public void dismissNoticeListDialog() {
        dismiss(NOTICE);
    }

    /**
     * The game's exit dialog; confirming calls the ExitCallBack given to MixSDK.exit.
     */
    public void showExitDialog(Context context) {
        // Done by hand instead of through show because ExitDialog.show takes the exit callback;
        // the effect on the map is the same.
        dismiss(EXIT);
        ExitDialog dialog = new ExitDialog(context);
        dialogs.put(EXIT, dialog);
        dialog.show(LoginCallbackHolder.getInstance().getExitCallBack());
    }

    // ==================== 支付 ====================

    public void showPayDialog(Activity activity, PayOrderInfo payOrderInfo, ActionCallBack callBack) {
        show(PAY, new OrderLoadingDialog(activity, payOrderInfo, callBack));
    }

    public void dismissPayLoadingDialog() {
        dismiss(PAY);
    }

    public void showExitConfirm(Activity activity, View.OnClickListener exitListener) {
        // The left button has no listener; only the right one runs exitListener.
        showCommon(EXIT_CONFIRM, activity, "提示", "确定要放弃本次充值吗？", "继续充值", "放弃", null, exitListener);
    }

    public void dismissExitConfirm() {
        dismiss(EXIT_CONFIRM);
    }

    public void showVoucherSelect(Activity activity, List<PayVoucher> vouchers, double amount, SelectVoucherCallBack callBack) {
        show(VOUCHER, new VoucherSelectDialog(activity, vouchers, amount, callBack));
    }

    public void showMixCoinDes(Activity activity) {
        // Uses DIALOG, so it replaces any open panel dialog and is closed by dismissDialog.
        showCommon(DIALOG, activity, "混合支付说明", "优先使用平台币抵扣，不足的部分再使用专属币支付", "", "知道了", null, null);
    }

    /**
     * After a mini-program payment the result is not known here: confirming reports 1, and the
     * pay centre reports "checking" to the game.
     */
    public void showCheckingDialog(Activity activity, final ActionCallBack callBack) {
        showCommon(CHECKING, activity, "提示", "支付结果确认中，到账可能稍有延迟，请以游戏内到账为准", "", "确定", null,
                v -> {
                    // Closed before reporting, so the callback already sees isChecking return
                    // false.
                    dismiss(CHECKING);
                    callBack.onActionResult(1, null);
                });
    }

    public boolean isChecking() {
        return isShowing(CHECKING);
    }

    public void showCancelPayConfirm(Activity activity, View.OnClickListener listener) {
        showCommon(CANCEL_PAY, activity, "提示", "您已取消支付", "", "确定", null, listener);
    }

    public void dismissCancelPayConfirm() {
        dismiss(CANCEL_PAY);
    }

    public void showPaySuccessDialog(Activity activity, View.OnClickListener listener) {
        showCommon(PAY_SUCCESS, activity, "提示", "支付成功", "", "确定", null, listener);
    }

    public boolean isPaySuccessDialogShowing() {
        return isShowing(PAY_SUCCESS);
    }

    public void dismissPaySuccessDialog() {
        dismiss(PAY_SUCCESS);
    }

    public void showPayCancelDialog(Activity activity, View.OnClickListener listener) {
        showCommon(PAY_CANCEL, activity, "提示", "支付已取消", "", "确定", null, listener);
    }

    public boolean isPayCancelDialogShowing() {
        return isShowing(PAY_CANCEL);
    }

    public void dismissPayCancelDialog() {
        dismiss(PAY_CANCEL);
    }

    public void showExitPayDialog(Activity activity, View.OnClickListener exitListener) {
        showCommon(EXIT_PAY, activity, "提示", "确定要退出支付吗？", "继续支付", "退出", null, exitListener);
    }

    public void dismissExitPayDialog() {
        dismiss(EXIT_PAY);
    }

    // ==================== 通用 ====================

    public Dialog showLoadingDialog(Context context, String message) {
        return show(LOADING, new LoadingDialog(context, message));
    }

    public void dismissLoadingDialog() {
        dismiss(LOADING);
    }

    public void dismissDialog() {
        dismiss(DIALOG);
    }

    /**
     * Why a permission is needed; its request button closes it with dismissDialog.
     */
    public void showPermissionDialog(Activity activity, String permission, boolean hideTips, View.OnClickListener listener) {
        // The same listener is passed for both of PermissionDialog's listener arguments.
        show(DIALOG, new PermissionDialog(activity, permission, hideTips, listener, listener));
    }

    public void dismissAll() {
        // Iterates a copy of the keys because dismiss removes each entry from the map.
        for (String kind : new ArrayList<>(dialogs.keySet())) {
            dismiss(kind);
        }
    }

    public boolean isDialogShowing() {
        // True if any held dialog is on screen; entries whose dialogs closed themselves do not
        // count.
        for (Dialog dialog : dialogs.values()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    // ==================== 个人中心 ====================

    /**
     * Before the platform-coin recharge page: where payments need a verified real name, the
     * user's status is fetched first (a loading dialog that the callback closes with
     * dismissDialog). 1 lets the recharge go on.
     */
    public void prepareRecharge(Activity activity, final ActionCallBack callBack) {
        // Without both certification enabled and payments restricted no check is needed, and 1 is
        // reported at once with no dialog.
        if (!UserSession.isCertificationEnabled() || !UserSession.isPayRestricted()) {
            callBack.onActionResult(1, null);
            return;
        }
        // Held under DIALOG; neither branch below closes it.
        show(DIALOG, new LoadingDialog(activity, "加载中..."));
        new UserInfoTask(activity).request(null, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Only code 1 with a UserInfo whose verified flag is "1" passes; everything else
                // reports 2, and the toast tells an unverified user apart from a failed request.
                if (code == 1 && data instanceof UserInfo && "1".equals(((UserInfo) data).getIsIdVerified())) {
                    callBack.onActionResult(1, null);
                } else {
                    ToastUtils.show(code == 1 ? "(MixSDK)您需要完成实名认证才可以充值" : "(MixSDK)获取用户信息失败，请稍后重试");
                    callBack.onActionResult(2, null);
                }
            }
        });
    }

    public void showLogoutDialog(Context context) {
        showCommon(DIALOG, context, "退出登录", "确定要退出当前账号吗？", "取消", "退出", null, v -> {
            // The confirmation closes before MixSDK.logoutAccount runs.
            dismiss(DIALOG);
            MixSDK.logoutAccount();
        });
    }

    public void showGetPhotoDialog(Context context, GetPhotoDialog.SelectPhoto selectPhoto) {
        show(DIALOG, new GetPhotoDialog(context, selectPhoto));
    }

    public void showMsgInputDialog(Context context, String text, String hint, int maxLength, int inputType,
                                   MsgInputDialog.MsgCallBack callBack) {
        show(DIALOG, new MsgInputDialog(context, text, hint, maxLength, inputType, callBack));
    }

    public void showSelectPhotoDialog(Context context, boolean withCamera, SelectBottomSheetDialog.SelectPhoto selectPhoto) {
        show(DIALOG, new SelectBottomSheetDialog(context, withCamera, selectPhoto));
    }

    public void showSuccessDialog(Context context, final ActionCallBack callBack) {
        showCommon(DIALOG, context, "提交成功", "感谢您的反馈，我们会尽快处理", "", "确定", null, v -> {
            // Closed before the callback reports 1.
            dismiss(DIALOG);
            callBack.onActionResult(1, null);
        });
    }

    public void showGiftKeyDialog(Context context, String giftKey, String giftMethod, ActionCallBack closeCallBack) {
        show(DIALOG, new GiftKeyDialog(context, giftKey, giftMethod, closeCallBack));
    }

    public void showImagePreview(Context context, int index, ArrayList<String> urls) {
        show(DIALOG, new ImagePreviewDialog(context, index, urls));
    }

    public void showIssueStatus(Context context) {
        showCommon(DIALOG, context, "发放状态说明",
                "待发放：申请已提交，等待发放\n发放中：奖励正在发放\n发放成功：奖励已发放到角色\n发放失败：发放未成功，可联系客服或重新发放",
                "", "知道了", null, null);
    }

    public void showMessage(Context context, String message) {
        // Shares DIALOG, so a message replaces any open panel dialog, such as the loading dialog
        // from prepareRecharge.
        showCommon(DIALOG, context, "提示", message, "", "知道了", null, null);
    }
}
