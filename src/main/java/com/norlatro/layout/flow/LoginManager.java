/*
 * Runs the SDK login flow from a login request through to a completed session. Each public entry
 * point builds a LoginRequest plus a callback that stores the account, and passes both to
 * waitForLoginResult. That method shows a wait dialog and runs the request after two seconds. On
 * success, routeAfterLogin walks the account through dialogs for a pending cancellation, the
 * privacy agreement and the real-name check, then completeLogin saves the session and notifies the
 * game's login callback. The fields cancelled and pendingTask are shared between the wait dialog's
 * cancel button and the delayed request, and advertLoader keeps at most one advert request for the
 * login dialog.
 */
package com.norlatro.layout.flow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.pudding.toast.ToastUtils;
import com.norlatro.layout.request.BoxTokenLoginRequest;
import com.norlatro.layout.request.LoginRequest;
import com.norlatro.layout.task.AdvertLoader;
import com.norlatro.layout.request.PasswordLoginRequest;
import com.norlatro.layout.task.RealNameQueryTask;
import com.norlatro.layout.request.TokenLoginRequest;
import com.norlatro.layout.request.RevokeCancellationRequest;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.RuntimeConfig;
import com.norlatro.layout.dialog.account.LoginDialog;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.receiver.RealNameReceiver;
import com.norlatro.layout.storage.AccountStorage;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.FloatLifecycleManager;
import com.norlatro.layout.manager.LoginCallbackHolder;
import com.norlatro.layout.manager.ModuleManager;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.util.WebSettingsUtils;

import java.util.HashMap;

/**
 * 登录流程管理
 */
public class LoginManager {

    /**
     * 是否取消登录任务
     */
    private boolean cancelled = false;

    /**
     * The request currently running; it is cancelled and cleared by the cancel button, and
     * replaced when the delayed message fires, so this manager has at most one login request in
     * flight.
     */
    private LoginRequest pendingTask;

    /**
     * 加载广告控制器
     */
    private AdvertLoader advertLoader;


    /**
     * 登录成功，初始化各项操作
     */
    private void initSdkComponents(Context context) {
        // 开启工具悬浮窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.M) {
            // The runtime overlay check applies only when both the device and the target SDK are
            // API 23 or higher; any exception is printed and swallowed so the module and real-name
            // steps below still run.
            try {
                if (Settings.canDrawOverlays(context)) {
                    FloatLifecycleManager.getInstance().showFloatView(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Below API 23, or with an older target SDK, the float view is shown without checking
            // overlay permission.
            FloatLifecycleManager.getInstance().showFloatView(context);
        }

        // The three module hooks run in this order (init, load, report) after every completed
        // login that reaches this method.
        ModuleManager.getInstance().initAfterLogin(context, null);
        ModuleManager.getInstance().loadAfterLogin(context, null);
        ModuleManager.getInstance().reportAfterLogin(context, null);

        // The real-name receiver check runs only when certification is enabled in the session, the
        // same switch checkRealName tests.
        if (UserSession.isCertificationEnabled()) {
            RealNameReceiver.checkRealName(context);
        }
    }


    /**
     * 登录成功后的账号状态检查
     *
     * @param context
     * @param userInfoC 渠道返回账号信息
     * @param userInfoJ 聚合返回账号信息
     */
    private void routeAfterLogin(final Context context, final UserInfo userInfoC, final UserInfo userInfoJ) {

        // Every branch below either opens another dialog or returns to the login page, so the wait
        // dialog is closed first; a cancellation status of "1" takes priority over the privacy and
        // real-name checks.
        DialogManager.getInstance().dismissLoginWaitDialog();

        // 账号是否在被注销状态
        if ("1".equals(userInfoC.getCancellationStatus())) {

            // 弹出对话框提示
            DialogManager.getInstance().showCancellationDialog(context, new View.OnClickListener() {
                // The confirm button of the cancellation dialog sends a revoke request with the
                // channel user name and access token.
                @Override
                public void onClick(View v) {

                    // 撤销请求
                    DialogManager.getInstance().showLoadingDialog(context, "正在撤销你的注销申请");
                    new RevokeCancellationRequest(context).revokeCancellation(new ActionCallBack() {
                        @Override
                        public void onActionResult(int code, Object data) {
                            // On code 1, routing continues exactly as for an account without a
                            // pending cancellation: privacy flag "1" goes to the real-name check,
                            // anything else to the privacy dialog. On failure the cancellation
                            // dialog stays open so the user can retry, showing the server's string
                            // message when there is one.
                            DialogManager.getInstance().dismissLoadingDialog();
                            if (code == 1) {
                                DialogManager.getInstance().dismissLoginWaitDialog();
                                DialogManager.getInstance().dismissCancellationDialog();
                                if ("1".equals(userInfoC.getAgreePrivacy())) {
                                    checkRealName(context, userInfoC, userInfoJ);
                                } else {
                                    enterLoginFlow(context, userInfoC, userInfoJ);
                                }
                            } else {
                                if (data != null && data instanceof String) {
                                    ToastUtils.show(String.valueOf(data));
                                } else {
                                    ToastUtils.show("(MixSDK)注销申请撤销失败,请稍后重试");
                                }
                            }
                        }
                    }, userInfoC.getUserName(), userInfoC.getAccessToken());
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining the revoke drops this login and reopens the login page with the
                    // account prefilled.
                    DialogManager.getInstance().dismissCancellationDialog();
                    returnToLoginPage(context, userInfoC.getAccount());
                }
            });
        } else if (!"1".equals(userInfoC.getAgreePrivacy())) {
            enterLoginFlow(context, userInfoC, userInfoJ);
        } else {
            checkRealName(context, userInfoC, userInfoJ);
        }
    }

    /**
     * 弹窗提示实名认证，未通过时不使用当前账号登录
     *
     * @param context         上下文参数
     * @param userInfoC       渠道用户信息，包含渠道token
     * @param userInfoJ       聚合用户信息，包含聚合token
     * @param completeOnCancel 关闭弹窗时是否算作登录完成
     */
    private void promptAccountSwitch(final Context context, final UserInfo userInfoC, final UserInfo userInfoJ, final boolean completeOnCancel) {
        // The real-name dialog is opened with true and with mode 2 when closing counts as
        // completion, otherwise 1. Code 1 completes the login with SDK init. Any other code, or
        // cancelling the dialog, completes the login only when completeOnCancel is set; otherwise
        // nothing is saved and the saved account login is shown again.
        DialogManager.getInstance()
                .showRealNameDialog(context, true,
                        completeOnCancel ? 2 : 1,
                        userInfoC.getUserName(),
                        new ActionCallBack() {
                            @Override
                            public void onActionResult(int code, Object data) {
                                if (code == 1) {    // 验证通过
                                    completeLogin(context, userInfoC, userInfoJ, true);
                                } else {
                                    if (completeOnCancel) { // 登录完成
                                        completeLogin(context, userInfoC, userInfoJ, true);
                                    } else {    // 取消登录
                                        // completeLogin has not run on this path, so the new
                                        // account is never stored in the session or the prefs.
                                        UserSession.reLoginWithSaved(context);
                                    }
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (completeOnCancel) { // 登录完成
                            completeLogin(context, userInfoC, userInfoJ, true);
                        } else {    // 取消登录
                            UserSession.reLoginWithSaved(context);
                        }
                    }
                });
    }


    /**
     * 打开执行登录任务的等待界面
     *
     * @param context  上下文参数
     * @param account  登录帐号
     * @param task     待执行的登录任务
     * @param callback 登录结果回调
     */

    private void waitForLoginResult(final Context context,
                                    final String account,
                                    final LoginRequest task,
                                    final ActionCallBack callback,
                                    final String extraA,
                                    final String scene) {
        // Cancel sets the flag that the delayed handler and the request callback both check, stops
        // any running request, and falls back to the saved-account login.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                if (pendingTask != null) {
                    pendingTask.cancel();
                    pendingTask = null;
                }
                DialogManager.getInstance().dismissLoginWaitDialog();
                UserSession.reLoginWithSaved(context);
            }
        };
        // The login dialog is replaced by the wait dialog. The flag is reset only after that, so a
        // cancel from an earlier attempt does not block this one.
        DialogManager.getInstance().dismissLoginDialog();
        DialogManager.getInstance().showLoginWaitDialog(context, account, cancelListener);
        cancelled = false;
        //延迟2s之后发起登录请求
        Handler handler = new Handler() {
            // Runs after the two-second delay on the looper of the thread that called
            // waitForLoginResult.
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);

                //有可能还没来得及显示，用户就取消了登录
                //所以需要先判断下是否已经取消，如果取消了，就不再进行下一步的登录了
                if (cancelled || !DialogManager.getInstance().isLoginWaitDialogShowing()) {
                    return;
                }
                // Any earlier request still tracked is cancelled before this task takes its place.
                if (pendingTask != null) {
                    pendingTask.cancel();
                    pendingTask = null;
                }
                pendingTask = task;
                // extraA and scene go to the request unchanged; they are null on a first attempt
                // and set on a retry after the limit dialog.
                pendingTask.execute(new ActionCallBack() {
                    @Override
                    public void onActionResult(int resultCode, final Object data) {
                        if (resultCode == 1) {
                            //有可能还没来得及显示，用户就取消了登录
                            //所以需要先判断下是否已经取消，如果取消了，就不再进行下一步的登录了
                            if (cancelled || !DialogManager.getInstance().isLoginWaitDialogShowing()) {
                                return;
                            }
                            // A successful result must be a map holding the channel user under
                            // KEY_CHANNEL and the aggregate user under KEY_JUHE; a success with
                            // any other payload is reported to the game as a cancel.
                            if (data instanceof HashMap) {
                                HashMap map = (HashMap) data;

                                //渠道用户信息，包含渠道token
                                final UserInfo userInfoC = (UserInfo) map.get("KEY_CHANNEL");
                                //聚合用户信息，包含聚合token
                                final UserInfo userInfoJ = (UserInfo) map.get("KEY_JUHE");
                                // The entry point's callback receives the channel user first, so
                                // the account is written to local storage before any dialog in the
                                // routing runs, even if routing later ends without completing the
                                // login.
                                callback.onActionResult(1, userInfoC);
                                // The channel info is copied with the account the user typed, and
                                // the aggregate info is converted with getUserInfoByJH before
                                // routing.
                                UserInfo userInfoLogin = new UserInfo(userInfoC, false);
                                userInfoLogin.setAccount(account);
                                UserInfo userInfo = UserInfo.getUserInfoByJH(userInfoJ);
                                routeAfterLogin(context, userInfoLogin, userInfo);
                            } else {
                                notifyLoginCancel();
                            }
                        } else {
                            //防沉迷提示
                            if (data instanceof ResultWrapper && "1".equals(((ResultWrapper) data).getInLimit())) {
                                DialogManager.getInstance().showInLimitDialog(context, new ActionCallBack() {
                                    @Override
                                    public void onActionResult(int code, Object data) {
                                        if (1 == code) {
                                            String date = (String) data;
                                            waitForLoginResult(context, account, task, callback, date, UserSession.getNowTimeInfo().getScene());
                                        } else {
                                            // Any other outcome of the limit dialog, like any
                                            // other failure, returns to the login page with the
                                            // account prefilled.
                                            returnToLoginPage(context, account);
                                        }
                                    }
                                }, false);
                            } else {
                                //转到登录界面
                                returnToLoginPage(context, account);
                            }
                        }
                    }
                }, extraA, scene);
            }
        };
        // The delay gives the user a window to cancel before any request is sent.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * 完成登录流程
     *
     * @param context
     * @param userInfoC 渠道返回账号信息
     * @param userInfoJ 聚合返回账号信息
     */
    private void enterLoginFlow(final Context context,
                                final UserInfo userInfoC,
                                final UserInfo userInfoJ) {
        // 先同意更新后的协议：继续则检测实名，退出则回到登录页
        DialogManager.getInstance().showPrivacyDialog(context, userInfoC.getAgreementInfo(), userInfoC, (code, data) -> {
            // Accepting the agreement (code 1) continues to the real-name check; any other result
            // abandons this login and returns to the login page.
            if (code == 1) {
                checkRealName(context, userInfoC, userInfoJ);
            } else {
                returnToLoginPage(context, userInfoC.getAccount());
            }
        });
    }

    /**
     * 弹窗提示登出或重试，只在登录时启用实名认证才会唤起
     *
     * @param context         上下文参数
     * @param userInfoC       渠道用户信息，包含渠道token
     * @param userInfoJ       聚合用户信息，包含聚合token
     * @param completeOnCancel 关闭弹窗时是否算作登录完成
     */
    private void promptLogoutOrRetry(final Context context, final UserInfo userInfoC, final UserInfo userInfoJ, final boolean completeOnCancel) {
        // The login is completed before the dialog, but without SDK init, so the session is saved
        // and the game is told of success at once. The components are started only when
        // verification passes or closing counts as completion; otherwise the account is logged
        // out.
        completeLogin(context, userInfoC, userInfoJ, false);
        DialogManager.getInstance()
                .showRealNameDialog(context, false,
                        completeOnCancel ? 2 : 1,
                        userInfoC.getUserName(),
                        new ActionCallBack() {
                            @Override
                            public void onActionResult(int code, Object data) {
                                if (code == 1) {    // 验证通过
                                    initSdkComponents(context);
                                } else {
                                    if (completeOnCancel) { // 登录完成
                                        initSdkComponents(context);
                                    } else {    // 执行登出
                                        MixSDK.logoutAccount();
                                    }
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (completeOnCancel) { // 登录完成
                            initSdkComponents(context);
                        } else {    // 执行登出
                            MixSDK.logoutAccount();
                        }
                    }
                });
    }

    /**
     * 检测实名制
     *
     * @param context
     * @param userInfoC
     * @param userInfoJ
     */
    private void checkRealName(final Context context, final UserInfo userInfoC, final UserInfo userInfoJ) {
        // With certification disabled the real-name query is skipped and the login completes
        // directly with SDK init.
        if (UserSession.isCertificationEnabled()) {
            DialogManager.getInstance().showLoadingDialog(context, "加载中...");
            new RealNameQueryTask(context).query(new ActionCallBack() {
                @Override
                public void onActionResult(int code, Object data) {
                    DialogManager.getInstance().dismissLoadingDialog();
                    // The account counts as verified only when the query returns code 1 and
                    // isIdVerified is "1" or "2". For example, code 1 with "0", or any other code,
                    // goes to the unverified branch.
                    if (1 == code && data instanceof RealNameVerifiedInfo && ("1".equals(((RealNameVerifiedInfo) data).getIsIdVerified()) || "2".equals(((RealNameVerifiedInfo) data).getIsIdVerified()))) {
                        // 用户已认证
                        completeLogin(context, userInfoC, userInfoJ, true);
                    } else {
                        // 用户未认证，询问用户处理(切换账号或登出游戏)
                        boolean completeOnCancel = true;
                        // Closing the prompt counts as completion unless the session's time info
                        // has certificationsStatus "1"; when that info is null the default true is
                        // kept.
                        if (UserSession.getNowTimeInfo() != null && "1".equals(UserSession.getNowTimeInfo().getCertificationsStatus())) {
                            completeOnCancel = false;
                        }
                        // When the session allows logging in before real-name verification, the
                        // user is already logged in and is offered logout; otherwise login stops
                        // at the prompt and the user is offered an account switch.
                        if (UserSession.isLoginBeforeRealName()) {    // 提示登出游戏
                            promptLogoutOrRetry(context, userInfoC, userInfoJ, completeOnCancel);
                        } else {    // 提示切换用户
                            promptAccountSwitch(context, userInfoC, userInfoJ, completeOnCancel);
                        }
                    }
                }
            }, userInfoC.getUserName());
        } else {
            completeLogin(context, userInfoC, userInfoJ, true);
        }
    }

    /**
     * 完成登录，重置状态，保存账号信息，初始化SDK组件等
     *
     * @param context
     * @param userInfoC 渠道返回账号信息
     * @param userInfoJ 聚合返回账号信息
     * @param sdkInit   是否初始化SDK组件
     */
    private void completeLogin(Context context,
                               UserInfo userInfoC,
                               UserInfo userInfoJ,
                               boolean sdkInit) {

        // 重置状态
        DialogManager.getInstance().dismissLoginWaitDialog();
        // The refresh token stored at the start of a refresh-token login is cleared here on every
        // completion.
        DialogManager.getInstance().dismissLoadingDialog();
        UserSession.setRefreshToken(null);

        // The account is compared with the last saved login name before that name is overwritten
        // below, so cookies are cleared only when the account changes. This needs a non-null
        // account, which routing sets from the typed account.
        if (!userInfoC.getAccount().equals(ChannelPrefs.getInstance(context).loadKey(ChannelPrefs.LAST_LOGIN_NAME_KEY))) {
            //切换账号时清除缓存的web数据
            WebSettingsUtils.clearCookies(context, null);
        }

        // Each completion records this account as the last login and turns auto-login on.
        ChannelPrefs.getInstance(context).saveKey(ChannelPrefs.LAST_LOGIN_NAME_KEY, userInfoC.getAccount());
        ChannelPrefs.getInstance(context).saveBooleanKey(ChannelPrefs.IS_AUTO_LOGIN_KEY, true);

        // 保存账号信息
        UserSession.setUserInfo(new UserInfo(userInfoC, false));
        // The aggregate info is stored only when present. The game callback below reads userInfoJ
        // when the aggregate channel is active, so in that mode it must not be null.
        if (userInfoJ != null) {
            UserSession.setJuheUserInfo(userInfoJ);
        }

        // 初始化SDK各项组件
        if (sdkInit) {
            initSdkComponents(context);
        }

        // 执行回调
        if (LoginCallbackHolder.getInstance().getLoginCallBack() != null) {
            // The game gets only a user name and token: from the aggregate info when
            // RuntimeConfig.isAggregateChannel is set, otherwise from the channel info.
            UserInfo userInfoLogin = new UserInfo();
            if (!RuntimeConfig.isAggregateChannel) {
                userInfoLogin.setUserName(userInfoC.getUserName());
                userInfoLogin.setToken(userInfoC.getToken());
            } else {
                userInfoLogin.setUserName(userInfoJ.getUserName());
                userInfoLogin.setToken(userInfoJ.getToken());
            }

            LoginCallbackHolder.getInstance().getLoginCallBack().onLoginSuccess(userInfoLogin);
        }
    }

    /**
     * Closes both the wait and loading dialogs before telling the game that login was cancelled;
     * nothing is sent when no callback is registered.
     */
    private void notifyLoginCancel() {
        DialogManager.getInstance().dismissLoginWaitDialog();
        //关闭等待弹框
        DialogManager.getInstance().dismissLoadingDialog();
        if (LoginCallbackHolder.getInstance().getLoginCallBack() != null) {
            LoginCallbackHolder.getInstance().getLoginCallBack().onLoginCancel();
        }
    }


    /**
     * Closes both the wait and loading dialogs and reopens the login dialog with the account
     * prefilled and an empty third argument.
     */
    private void returnToLoginPage(Context context, String account) {
        DialogManager.getInstance().dismissLoginWaitDialog();
        //关闭等待弹框
        DialogManager.getInstance().dismissLoadingDialog();
        UserSession.showLoginDialog(context, account, "");
    }


    /**
     * 执行刷新token登录操作
     *
     * @param context      上下文参数
     * @param refreshToken 刷新token
     * @param token        游戏token
     * @param account      游戏账号
     * @param loginType    登录类型，为0时按刷新token登录记录
     */
    public void loginWithRefreshToken(final Context context, String servicecode, String refreshToken,
                                      String token, final String account, final int loginType) {
        // The refresh token is kept in the session while the request runs; completeLogin sets it
        // back to null.
        UserSession.setRefreshToken(refreshToken);
        // The request is built from the game token and account.
        waitForLoginResult(context, account, new TokenLoginRequest(context, token, account), new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                //所有相关都存储的都是上次登录的账号
                UserInfo userInfo = (UserInfo) data;
                AccountStorage accountStorage = new AccountStorage(context);

                // This path updates an existing stored account rather than adding one. A loginType
                // of 0 is stored as 4, and any other value as given; for example, 2 stays 2.
                UserInfo userInfoLocal = new UserInfo(userInfo, false);
                userInfoLocal.setAccount(account);

                if (loginType != 0) {
                    userInfoLocal.setLoginType(loginType);
                } else {
                    userInfoLocal.setLoginType(4);
                }
                // The last-login time is the current time in milliseconds, stored as a decimal
                // string.
                userInfoLocal.setLastLoginTime(System.currentTimeMillis() + "");
                accountStorage.updateAccount(userInfoLocal);
                accountStorage.commit();
            }
        }, null, null);
    }

    /**
     * 加载广告
     */
    public void loadAdvert(final LoginDialog dialog) {

        // 清理任务
        cancelAdvert();

        // The previous advert request has just been cancelled, so only this loader can call
        // showAdvert. The advert is shown only on code 1, and 3 is passed to load unchanged.
        advertLoader = new AdvertLoader(dialog.getBaseContext());
        advertLoader.load(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                if (code == 1) {
                    dialog.showAdvert((AdvertInfo) data);
                }
            }
        }, 3);
    }

    /**
     * 取消正在执行的广告请求
     */
    public void cancelAdvert() {
        // Clearing the field after cancel lets loadAdvert and later calls tell that no request is
        // pending.
        if (advertLoader != null) {
            advertLoader.cancel();
            advertLoader = null;
        }
    }

    /**
     * Hides the keyboard using the given Activity or, failing that, the SDK login activity; any
     * error while hiding is ignored so validation and login still run.
     */
    public void loginWithPassword(final Context context, final String account, final String password) {
        // 隐藏软键盘
        try {
            if (context instanceof Activity) {
                SystemUtils.hideKeyboard(context, ((Activity) context).getWindow().getDecorView());
            } else if (MixSDK.getLoginActivity() != null) {
                SystemUtils.hideKeyboard(context, MixSDK.getLoginActivity().getWindow().getDecorView());
            }
        } catch (Exception e) {
        }
        // An empty or null account is rejected before the password is checked, and each case shows
        // its own toast; no request starts unless both fields are present.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show("(MixSDK)请输入手机号/账号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show("(MixSDK)请输入密码");
        } else {
            waitForLoginResult(context, account, new PasswordLoginRequest(context, account, password), new ActionCallBack() {
                @Override
                public void onActionResult(int code, Object data) {
                    UserInfo userInfo = (UserInfo) data;
                    AccountStorage accountStorage = new AccountStorage(context);

                    // A successful password login is added to stored accounts with the password,
                    // the current time and loginType 1.
                    UserInfo userInfoLogin = new UserInfo(userInfo, false);
                    userInfoLogin.setAccount(account);
                    userInfoLogin.setPassword(password);
                    userInfoLogin.setLastLoginTime(System.currentTimeMillis() + "");
                    userInfoLogin.setLoginType(1);
                    accountStorage.addAccount(userInfoLogin);
                    accountStorage.commit();
                }
            }, null, null);
        }
    }

    /**
     * 使用盒子token登录
     *
     * @param context  上下文参数
     * @param boxToken 盒子token
     * @param account  盒子账号
     */
    public void loginWithBoxToken(final Context context, final String boxToken, final String account) {
        // A box-token login is added to stored accounts with the box token, the current time and
        // loginType 3, using the same wait and routing flow as the other entry points.
        waitForLoginResult(context, account, new BoxTokenLoginRequest(context, boxToken, account), new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                UserInfo userInfo = (UserInfo) data;
                AccountStorage accountStorage = new AccountStorage(context);

                UserInfo userInfoLogin = new UserInfo(userInfo, false);
                userInfoLogin.setAccount(account);
                userInfoLogin.setBoxToken(boxToken);
                userInfoLogin.setLastLoginTime(System.currentTimeMillis() + "");
                userInfoLogin.setLoginType(3);
                accountStorage.addAccount(userInfoLogin);
                accountStorage.commit();
            }
        }, null, null);
    }
}
