/*
 * Runs account registration and the login chain that follows it, on behalf of a host dialog.
 * validateAndRegister checks the agreement flag and the form, may wait for a verification dialog,
 * and then hands off to register, which submits through RegisterTask. On success, register stores
 * the account locally and enters completeLogin. completeLogin runs phone binding, then the
 * real-name query, then saveLoginState, which persists the session, may call finishLoginFlow, and
 * reports to the registered login callback. One RegisterTask and one SmsTask are held at a time,
 * and starting a new one cancels the old one. sendSmsCode validates a phone number and drives the
 * RegisterTelDialog countdown around its own request.
 */
package com.norlatro.layout.flow;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.task.RegisterTask;
import com.norlatro.layout.task.SmsTask;
import com.norlatro.layout.task.RealNameQueryTask;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.storage.AccountStorage;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.FloatLifecycleManager;
import com.norlatro.layout.manager.LoginCallbackHolder;
import com.norlatro.layout.manager.ModuleManager;
import com.norlatro.layout.receiver.RealNameReceiver;
import com.norlatro.layout.constant.RuntimeConfig;
import com.norlatro.layout.dialog.account.RegisterTelDialog;
import com.norlatro.layout.dialog.account.AccountRegisterDialog;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.WebSettingsUtils;
import com.norlatro.layout.util.SystemUtils;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.HashMap;

/**
 * 账号流程处理器
 * 负责登录/注册的完整业务流程：登录成功后链条（手机绑定→实名→完成）、业务校验等
 */
public class AccountFlowHandler {

    /**
     * Dialog that owns this flow. Its base context is used for every dialog, task and preference.
     * Its type picks the phone or username rules (RegisterTelDialog), the credentials dialog
     * (AccountRegisterDialog), and the "phone" or "account" label in register reports.
     */
    private BaseNothingDialog host;
    /**
     * Registration request in flight. register cancels and replaces it, so a repeated tap never
     * leaves two requests delivering results.
     */
    private RegisterTask registerTask;
    /**
     * Code request in flight. sendSmsCode replaces it and closeSmsTask cancels it; both set the
     * field back to null.
     */
    private SmsTask smsTask;

    public AccountFlowHandler(BaseNothingDialog host) {
        // 热修复引用，永不执行
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.host = host;
    }

    /**
     * 完成登录（登录成功后流程入口）
     */
    private void completeLogin(final UserInfo uinfo, final UserInfo juheInfo) {
        // Phone binding always comes first. checkBindPhone moves on to checkRealName whether or
        // not binding is shown or completed.
        checkBindPhone(uinfo, juheInfo);
    }

    /**
     * 先保存登录状态，再弹出实名认证对话框
     */
    private void promptLoginConfirm(final UserInfo uinfo, final UserInfo juheInfo, boolean isCheckIdentity) {
        // All login dialogs are closed, then the login is saved with isFinishLogin false. The
        // caller's login callback therefore fires now, while the float view and post-login modules
        // wait for the real-name dialog's result.
        DialogManager.getInstance().dismissLoadingDialog();
        DialogManager.getInstance().dismissLoginDialog();
        DialogManager.getInstance().closeRegisterTelDialog();
        saveLoginState(uinfo, juheInfo, false);
        // The mode argument is 6 when isCheckIdentity is true and 5 otherwise. The same rule is
        // used in promptRealName.
        DialogManager.getInstance().showRealNameDialog(host.getBaseContext(), false, isCheckIdentity ? 6 : 5, uinfo.getUserName(), new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onActionResult(int code, Object data) {
                // Code 1 always finishes the flow. Any other code, like a cancel below, finishes
                // it only when isCheckIdentity is true; otherwise the account that was just saved
                // is logged out through MixSDK.
                if (code == 1) {
                    finishLoginFlow();
                } else {
                    if (isCheckIdentity) {
                        finishLoginFlow();
                    } else {
                        MixSDK.logoutAccount();
                    }
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling follows the same rule as a non-1 result: finish when isCheckIdentity
                // is true, otherwise log out.
                if (isCheckIdentity) {
                    finishLoginFlow();
                } else {
                    MixSDK.logoutAccount();
                }
            }
        });
    }

    /**
     * 弹出实名认证对话框，通过后保存登录状态
     */
    private void promptRealName(final UserInfo uinfo, final UserInfo juheInfo, boolean isCheckIdentity) {
        DialogManager.getInstance().dismissLoadingDialog();
        DialogManager.getInstance().dismissLoginDialog();
        DialogManager.getInstance().closeRegisterTelDialog();
        // Unlike promptLoginConfirm, nothing is saved before this dialog. Saving happens only in
        // its result or cancel handler, with isFinishLogin true, so finishLoginFlow runs at the
        // same time.
        DialogManager.getInstance().showRealNameDialog(host.getBaseContext(), true, isCheckIdentity ? 6 : 5, uinfo.getUserName(), new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onActionResult(int code, Object data) {
                // Code 1, or any result while isCheckIdentity is true, saves and finishes.
                // Otherwise no session is stored, and reLoginWithSaved is called with the host
                // context instead.
                if (code == 1) {
                    saveLoginState(uinfo, juheInfo, true);
                } else {
                    if (isCheckIdentity) {
                        saveLoginState(uinfo, juheInfo, true);
                    } else {
                        UserSession.reLoginWithSaved(host.getBaseContext());
                    }
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling follows the same rule as a non-1 result: save when isCheckIdentity is
                // true, otherwise call reLoginWithSaved.
                if (isCheckIdentity) {
                    saveLoginState(uinfo, juheInfo, true);
                } else {
                    UserSession.reLoginWithSaved(host.getBaseContext());
                }
            }
        });
    }

    /**
     * 检查实名认证
     */
    private void checkRealName(final UserInfo uinfo, final UserInfo juheInfo) {
        // With certification disabled the query is skipped and the login is saved and finished at
        // once. With it enabled, a loading dialog stays up until saveLoginState or one of the
        // prompts dismisses it.
        if (UserSession.isCertificationEnabled()) {
            DialogManager.getInstance().showLoadingDialog(host.getBaseContext(), "加载中...");
            // The query is keyed by the user name, and its callback decides between saving
            // directly and prompting.
            new RealNameQueryTask(host.getBaseContext()).query(new ActionCallBack() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onActionResult(int code, Object data) {
                    // Only code 1 with a RealNameVerifiedInfo whose isIdVerified is "1" counts as
                    // verified. For example, code 1 with "0", or a failed query, falls through to
                    // the prompt.
                    if (code == 1 && data instanceof RealNameVerifiedInfo) {
                        if ("1".equals(((RealNameVerifiedInfo) data).getIsIdVerified())) {
                            saveLoginState(uinfo, juheInfo, true);
                            return;
                        }
                    }
                    // 检测失败或未实名，提示实名认证
                    boolean isCheckIdentity = false;
                    // isCheckIdentity becomes true when there is no time info or its certification
                    // status is not "1". For example, status "1" leaves it false, so a failed or
                    // cancelled real-name dialog then ends the session instead of finishing it.
                    if ((UserSession.getNowTimeInfo() == null) || !"1".equals(UserSession.getNowTimeInfo().getCertificationsStatus())) {
                        isCheckIdentity = true;
                    }
                    // isLoginBeforeRealName picks the order: save first and verify afterwards, or
                    // verify first and save only afterwards.
                    if (UserSession.isLoginBeforeRealName()) {
                        promptLoginConfirm(uinfo, juheInfo, isCheckIdentity);
                    } else {
                        promptRealName(uinfo, juheInfo, isCheckIdentity);
                    }
                }
            }, uinfo.getUserName());
        } else {
            saveLoginState(uinfo, juheInfo, true);
        }
    }

    /**
     * 检查是否需要绑定手机
     */
    private void checkBindPhone(final UserInfo uinfo, final UserInfo juheInfo) {
        // Phone-register hosts never show the bind dialog. Other hosts show it only when the user
        // has no binding phone.
        if (!(host instanceof RegisterTelDialog) && TextUtils.isEmpty(uinfo.getBindingPhone())) {
            DialogManager.getInstance().showBindPhoneDialog(host.getBaseContext(), uinfo, false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dismiss listener runs however the bind dialog closes, so the real-name
                    // check follows in every case. The stored dialog reference is cleared before
                    // moving on.
                    DialogManager.getInstance().clearBindPhoneDialog();
                    checkRealName(uinfo, juheInfo);
                }
            });
        } else {
            checkRealName(uinfo, juheInfo);
        }
    }

    /**
     * 完成登录流程的最后步骤
     */
    private void finishLoginFlow() {
        // On Android 6.0 or later, with a target of 6.0 or later, the float view is shown only if
        // overlay permission is granted. Older setups show it without a check. Any exception is
        // printed and does not stop the module steps below.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (host.getBaseContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)) {
            try {
                if (Settings.canDrawOverlays(host.getBaseContext())) {
                    FloatLifecycleManager.getInstance().showFloatView(host.getBaseContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            FloatLifecycleManager.getInstance().showFloatView(host.getBaseContext());
        }
        // Modules initialise and then load after login, and a successful registration is reported
        // with "phone" for RegisterTelDialog hosts and "account" otherwise.
        ModuleManager.getInstance().initAfterLogin(host.getBaseContext(), null);
        ModuleManager.getInstance().loadAfterLogin(host.getBaseContext(), null);
        ModuleManager.getInstance().reportRegister(host.getBaseContext(), host instanceof RegisterTelDialog ? "phone" : "account", true);
        // The receiver's real-name check runs only while certification is enabled, the same switch
        // that checkRealName uses.
        if (UserSession.isCertificationEnabled()) {
            RealNameReceiver.checkRealName(host.getBaseContext());
        }
    }

    /**
     * Closes every login-related dialog and reports a cancelled login to the callback, if one is
     * registered.
     */
    private void onLoginCancelled() {
        DialogManager.getInstance().dismissLoadingDialog();
        DialogManager.getInstance().dismissLoginDialog();
        DialogManager.getInstance().closeRegisterTelDialog();
        if (LoginCallbackHolder.getInstance().getLoginCallBack() != null) {
            LoginCallbackHolder.getInstance().getLoginCallBack().onLoginCancel();
        }
    }

    /**
     * 保存登录状态
     */
    private void saveLoginState(final UserInfo uinfo, final UserInfo juheInfo, boolean isFinishLogin) {
        // All three dismissals run on every save, because saving can be reached from the register
        // result, the bind dialog, the query or either prompt.
        DialogManager.getInstance().dismissLoadingDialog();
        DialogManager.getInstance().dismissLoginDialog();
        DialogManager.getInstance().closeRegisterTelDialog();
        // Cookies are cleared only when the account differs from the last saved login name.
        // Switching accounts therefore drops web data, while the same account logging in again
        // keeps it. uinfo.getAccount() must be non-null here.
        if (!uinfo.getAccount().equals(ChannelPrefs.getInstance(host.getBaseContext()).loadKey(ChannelPrefs.LAST_LOGIN_NAME_KEY))) {
            WebSettingsUtils.clearCookies(host.getBaseContext(), null);
        }
        // The account becomes the last login name and auto-login is switched on, whatever the
        // outcome of the rest of the flow.
        ChannelPrefs.getInstance(host.getBaseContext()).saveKey(ChannelPrefs.LAST_LOGIN_NAME_KEY, uinfo.getAccount());
        ChannelPrefs.getInstance(host.getBaseContext()).saveBooleanKey(ChannelPrefs.IS_AUTO_LOGIN_KEY, true);
        // The session gets a new UserInfo built from uinfo, not uinfo itself. The juhe info is
        // replaced only when one is given, so a null keeps the previous value.
        UserSession.setUserInfo(new UserInfo(uinfo, false));
        if (juheInfo != null) {
            UserSession.setJuheUserInfo(juheInfo);
        }
        // When isFinishLogin is true, finishLoginFlow runs before the callback, so the float view
        // and modules are set up before the caller hears of success.
        if (isFinishLogin) {
            finishLoginFlow();
        }
        // The caller gets a new UserInfo that carries only a user name and a token.
        if (LoginCallbackHolder.getInstance().getLoginCallBack() != null) {
            UserInfo userInfoLogin = new UserInfo();
            // With isAggregateChannel set, the caller receives the juhe name and token, so juheInfo must
            // be non-null on this path.
            if (RuntimeConfig.isAggregateChannel) {
                userInfoLogin.setUserName(juheInfo.getUserName());
                userInfoLogin.setToken(juheInfo.getToken());
            } else {
                userInfoLogin.setUserName(uinfo.getUserName());
                userInfoLogin.setToken(uinfo.getToken());
            }
            LoginCallbackHolder.getInstance().getLoginCallBack().onLoginSuccess(userInfoLogin);
        }
    }

    /**
     * 执行注册请求
     */
    private void register(final String account, final String passWord, String sms) {
        // The loading dialog cannot be cancelled, so it stays up until a result handler dismisses
        // it.
        DialogManager.getInstance().showLoadingDialog(host.getBaseContext(), "注册中...").setCancelable(false);
        if (registerTask != null) {
            registerTask.cancel();
            registerTask = null;
        }
        registerTask = new RegisterTask(host.getBaseContext());
        registerTask.register(account, passWord, sms, new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onActionResult(int code, Object data) {
                // Success needs a HashMap holding KEY_CHANNEL and KEY_JUHE entries. A success code
                // with any other data is treated as a cancelled login. A map with no channel user
                // leaves the flow at this point.
                if (code == 1) {
                    if (data instanceof HashMap) {
                        HashMap map = (HashMap) data;
                        UserInfo uinfo = (UserInfo) map.get("KEY_CHANNEL");
                        UserInfo juheInfo = (UserInfo) map.get("KEY_JUHE");
                        AccountStorage accountStorage = new AccountStorage(host.getBaseContext());
                        if (uinfo != null) {
                            // The saved entry copies the channel user and adds the typed account
                            // and password, the current time in milliseconds and login type 1.
                            // commit then persists the account list.
                            UserInfo userInfoLogin = new UserInfo(uinfo, false);
                            userInfoLogin.setAccount(account);
                            userInfoLogin.setPassword(passWord);
                            userInfoLogin.setLastLoginTime("" + System.currentTimeMillis());
                            userInfoLogin.setLoginType(1);
                            accountStorage.addAccount(userInfoLogin);
                            accountStorage.commit();
                            // The juhe user is converted with getUserInfoByJH and goes through the
                            // whole chain as juheInfo.
                            UserInfo juheUserInfo = UserInfo.getUserInfoByJH(juheInfo);
                            // Account-register hosts first show the new credentials. After that
                            // dialog is dismissed, login continues only if the login activity is
                            // still alive; otherwise it is reported as cancelled.
                            if (host instanceof AccountRegisterDialog) {
                                // The login and loading dialogs close before the new account and
                                // password are displayed.
                                DialogManager.getInstance().dismissLoginDialog();
                                DialogManager.getInstance().dismissLoadingDialog();
                                DialogManager.getInstance().showAccountInfoDialog(host.getBaseContext(), userInfoLogin.getAccount(), userInfoLogin.getPassword()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    {
                                        if (Boolean.FALSE) {
                                            System.out.println(AntilazyLoad.class);
                                        }
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if ((MixSDK.getLoginActivity() != null) && !MixSDK.getLoginActivity().isFinishing()
                                                && !MixSDK.getLoginActivity().isDestroyed()) {
                                            completeLogin(userInfoLogin, juheUserInfo);
                                        } else {
                                            onLoginCancelled();
                                        }
                                    }
                                });
                            } else {
                                // Other hosts go straight into the post-login chain with the
                                // stored entry.
                                completeLogin(userInfoLogin, juheUserInfo);
                            }
                        }
                    } else {
                        onLoginCancelled();
                    }
                } else {
                    // Other result codes dismiss the loading indicator and report the failed registration.
                    DialogManager.getInstance().dismissLoadingDialog();
                    // Any code other than 1 only hides the loading dialog and reports a failed
                    // registration. The form stays open, so the user can try again.
                    ModuleManager.getInstance().reportRegister(host.getBaseContext(), host instanceof RegisterTelDialog ? "phone" : "account", false);
                }
            }
        });
    }

    /**
     * 关闭短信任务
     */
    public void closeSmsTask() {
        // Safe to call repeatedly: a null task is skipped.
        if (smsTask != null) {
            smsTask.cancel();
            smsTask = null;
        }
    }

    // ==================== 业务校验入口 ====================

    /**
     * 注册校验
     */
    public void validateAndRegister(final String account, final String passWord, final String sms, boolean isAgreed) {
        // The keyboard is hidden from the first available window: the host context as an activity,
        // else the login activity, else the host content view. Any exception is ignored, so
        // validation still runs.
        try {
            if (host.getBaseContext() instanceof Activity) {
                SystemUtils.hideKeyboard(host.getBaseContext(), ((Activity) host.getBaseContext()).getWindow().getDecorView());
            } else {
                if (MixSDK.getLoginActivity() != null) {
                    SystemUtils.hideKeyboard(host.getBaseContext(), MixSDK.getLoginActivity().getWindow().getDecorView());
                } else {
                    SystemUtils.hideKeyboard(host.getBaseContext(), host.mContentView);
                }
            }
        } catch (Exception e) {
        }
        // Checks stop at the first failure and show a toast. The order is: agreement, then phone
        // number and code for phone hosts or the username for others, then the password for all
        // hosts.
        if (!isAgreed) {
            ToastUtils.show("(MixSDK)请先阅读并同意用户协议和隐私政策");
            return;
        }
        if (host instanceof RegisterTelDialog) {
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show("(MixSDK)请输入手机号");
                return;
            }
            if (!FormValidator.isPhoneNumber(account)) {
                ToastUtils.show("(MixSDK)请输入正确的手机号");
                return;
            }
            if (TextUtils.isEmpty(sms)) {
                ToastUtils.show("(MixSDK)请输入验证码");
                return;
            }
        } else {
            String errMsg = FormValidator.checkUsername(account);
            if (!TextUtils.isEmpty(errMsg)) {
                ToastUtils.show(errMsg);
                return;
            }
        }
        String errMsg = FormValidator.checkPassword(passWord);
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.show(errMsg);
            return;
        }
        // When verification status is "1", registration waits for the verify dialog. A result of 1
        // posts register 100 ms later on the content view; any other result drops the request.
        if ("1".equals(UserSession.getNowTimeInfo().getVerificationStatus())) {
            DialogManager.getInstance().showVerifyDialog(host.getBaseContext(), new ActionCallBack() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onActionResult(int ret, Object obj) {
                    if (1 == ret) {
                        host.mContentView.postDelayed(new Runnable() {
                            {
                                if (Boolean.FALSE) {
                                    System.out.println(AntilazyLoad.class);
                                }
                            }

                            @Override
                            public void run() {
                                register(account, passWord, sms);
                            }
                        }, 100L);
                    }
                }
            }, true);
        } else {
            register(account, passWord, sms);
        }
    }

    /**
     * 发送验证码
     */
    public void sendSmsCode(final String phone) {
        // Hides the keyboard the same way as validateAndRegister, and likewise ignores any
        // exception.
        try {
            if (host.getBaseContext() instanceof Activity) {
                SystemUtils.hideKeyboard(host.getBaseContext(), ((Activity) host.getBaseContext()).getWindow().getDecorView());
            } else {
                if (MixSDK.getLoginActivity() != null) {
                    SystemUtils.hideKeyboard(host.getBaseContext(), MixSDK.getLoginActivity().getWindow().getDecorView());
                } else {
                    SystemUtils.hideKeyboard(host.getBaseContext(), host.mContentView);
                }
            }
        } catch (Exception e) {
        }
        // An empty or invalid number shows a toast before any countdown or request starts.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("(MixSDK)请输入手机号");
            return;
        }
        if (!FormValidator.isPhoneNumber(phone)) {
            ToastUtils.show("(MixSDK)请输入正确的手机号");
            return;
        }
        // The countdown starts before the request is sent.
        if (host instanceof RegisterTelDialog) {
            ((RegisterTelDialog) host).startCountdown();
        }
        // Any earlier code request is cancelled, so only the newest one can stop the countdown.
        if (smsTask != null) {
            smsTask.cancel();
            smsTask = null;
        }
        smsTask = new SmsTask(host.getBaseContext());
        smsTask.sendCode(phone, false, new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onActionResult(int ret, Object obj) {
                // Any result other than 1 stops the countdown that was started before sending.
                if (ret != 1 && host instanceof RegisterTelDialog) {
                    ((RegisterTelDialog) host).stopCountdown();
                }
            }
        });
    }
}
