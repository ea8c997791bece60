/*
 * Static entry point through which a game initialises the SDK, logs in, pays, exits and reports
 * roles; all state lives in static fields and in the config holders it fills. Auth is a chain of
 * callbacks: wait for or redo resource APK setup, apply channel and config-file settings, request
 * permissions, fetch the interface list, optionally check for a hot update, sync server time, then
 * show the personal-info guide before calling the stored AuthCallBack. login refuses until
 * isInited is true and pay refuses until a user is held, so auth must succeed first. The Activity
 * fields set by auth, login and exit feed getContext, and the time offset found during auth feeds
 * getNewTime.
 */
package com.norlatro.layout.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.pudding.PUDApi;
import com.pudding.log.Logger;
import com.pudding.resloader.ProxyContextImpl;
import com.pudding.toast.ToastUtils;
import com.pudding.toast.style.ToastBlackStyle;
import com.norlatro.hotupdata.FixSharedPreferences;
import com.norlatro.layout.base.RequestException;
import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.handler.RoleInfoHandler;
import com.norlatro.layout.handler.role.CreateRoleHandler;
import com.norlatro.layout.handler.init.InterfaceListHandler;
import com.norlatro.layout.handler.init.HotUpdateHandler;
import com.norlatro.layout.handler.init.NowTimeHandler;
import com.norlatro.layout.bean.NowTimeInfo;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.core.ContextInitializer;
import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.callback.ExitCallBack;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.callback.LogoutAccountCallBack;
import com.norlatro.layout.callback.PayCallBack;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.lanritra.libs_doudouxiong.FixVersionConstants;
import com.norlatro.layout.constant.AppConstants;
import com.norlatro.layout.constant.RuntimeConfig;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.storage.ServiceCenterManager;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.storage.EncryptedPrefs;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.LoginCallbackHolder;
import com.norlatro.layout.manager.ModuleManager;
import com.norlatro.layout.manager.ActivityStack;
import com.norlatro.layout.manager.FloatLifecycleManager;
import com.norlatro.layout.receiver.RealNameReceiver;
import com.norlatro.layout.receiver.SystemDialogReceiver;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.FileUtils;
import com.norlatro.layout.util.Md5Utils;
import com.norlatro.layout.util.PermissionUtils;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.util.ZipUtils;
import com.norlatro.layout.util.observable.ResourceInitObservable;
import com.norlatro.messagecollect.CollectManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SDK核心逻辑入口类 - 作为SDK的主要对外暴露接口
 *
 * 所有SDK功能都通过此类静态方法对外提供，包括：
 * - SDK初始化和登录流程
 * - 支付操作
 * - 用户信息管理
 * - 悬浮窗控制
 * - 生命周期回调
 */
public class MixSDK {
    // SDK initialization state
    private static boolean isInited = false;
    // Application context for SDK
    private static Context mApplicationContext;
    
    // Activity references for various operations
    private static Activity mAuthActivity;
    /**
     * Set by exit only when it is handed an Activity; getExitActivity hides it once that Activity
     * is finishing.
     */
    private static Activity mExitActivity;
    /**
     * Overwritten on every login call and returned by getLoginActivity with no finishing check, so
     * getContext keeps preferring it even after that Activity has ended.
     */
    private static Activity mLoginActivity;
    // Flag for floating window permission request
    private static boolean isRequestFloatPermission = false;
    // Observer for application state changes
    private static Observer applicationObserver = null;

    /**
     * Sign of the server-minus-device gap found in getNowTime: 1 means the server is ahead, 2
     * means the device is ahead, 3 means they are equal. The default 0, before any sync, makes
     * getNewTime return the plain device clock.
     */
    private static int serverTimeOffsetType;
    /**
     * Absolute gap in milliseconds and never negative; the direction is held in
     * serverTimeOffsetType.
     */
    private static long serverTimeOffset;

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public MixSDK() {
    }

    /**
     * SDK初始化授权方法
     * 
     * 此方法负责：
     * 1. 资源包初始化 - 解压和配置SDK资源
     * 2. 配置参数读取 - 从配置文件读取参数
     * 3. 渠道信息配置 - 设置包名、渠道ID等信息
     * 4. 权限请求 - 获取必要的系统权限
     * 5. 服务器时间同步 - 与服务器同步时间
     * 6. 个人信息保护提示 - 展示用户协议
     * 
     * @param activity 当前Activity上下文
     * @param dataMap 初始化参数映射表，包含屏幕方向、PID、PKEY等配置
     * @param authCallBack 授权回调接口，用于接收授权结果
     */
    public static void auth(final Activity activity, final HashMap<String, String> dataMap, final AuthCallBack authCallBack) {
        // The whole setup is posted to the UI thread, so auth may be called from any thread.
        // Errors thrown synchronously inside it reach the outer catch and end in onAuthFailed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContextInitializer.getInstance().init(activity);
                    
                    // Configure user callbacks for authentication result
                    LoginCallbackHolder.getInstance().setAuthCallBack(authCallBack);
                    
                    // Store activity references
                    MixSDK.mAuthActivity = activity;
                    // Kept as the last fallback of getContext when no stored Activity is usable.
                    MixSDK.mApplicationContext = activity.getApplicationContext();
                    
                    // Extract initialization parameters from data map
                    int screentype = Integer.parseInt(dataMap.get("Screentype"));
                    // parseBoolean reads a missing or non-"true" value as false. The Screentype
                    // line above instead throws NumberFormatException on a missing or non-numeric
                    // value, and the outer catch turns that into auth failure.
                    boolean fullScreen = Boolean.parseBoolean(dataMap.get("FullScreen"));
                    // Gives the same result as parseBoolean. The value later becomes
                    // IS_SWITCH_ACCOUNT, which selects the login path in internalLogin.
                    boolean switchFunction = Boolean.valueOf(dataMap.get("Switch"));
                    // Pid and PKey may be absent. Depending on the channel branch below, a missing
                    // value is stored either as null or as the text "null".
                    String pid = dataMap.get("Pid");
                    String pKey = dataMap.get("PKey");
                    String introduction = dataMap.get("Introduction");
                    String sourceid = dataMap.get("SourceId");
                    String other = dataMap.get("Other");
                    String channelKey = dataMap.get("ChannelKey");
                    // DeepChannel is applied only when non-empty, so an empty value leaves any
                    // DEEP_CHANNEL already set in place.
                    String deepChannel = dataMap.get("DeepChannel");
                    // Configure SDK resource initialization parameters
                    String resApkPath = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConstants.RES_APK_NAME;
                    // All three paths sit under the app's private files directory. initResourceApk
                    // writes the same RES_APK_NAME path, so the loader and the unpacker refer to
                    // one file.
                    String resPackageName = BaseConfig.RES_PACKAGE_NAME;
                    // initResourceApk compares the cached file against the same constant to decide
                    // whether to reinstall it, so the two must always match.
                    String resApkMd5 = "4254DC4E342482E8C86959610EC4842A"; // Expected MD5 of the bundled resource APK
                    // Calling getApplicationContext twice yields the same files directory as the
                    // line above.
                    String resDirPath = activity.getApplicationContext().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConstants.RES_DIR_NAME;
                    String nativeLibraryDirPath = activity.getApplicationContext().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConstants.NATIVE_LIB_DIR_NAME;
                    
                    // Initialize resource loader with configuration
                    PUDApi.initResLoader(activity.getApplicationContext(), resApkPath, resPackageName, resApkMd5, false, resDirPath, nativeLibraryDirPath);
                    // Perform resource initialization and configuration
                    initResourceApkAndInitAESParamsHandle(activity, new ActionCallBack() {
                        @Override
                        public void onActionResult(int actionID, Object dataObj) {
                            // Whichever path delivered this result, any observer left from waiting
                            // on onAppCreate's run is detached, so a later posted result cannot
                            // call this callback a second time.
                            if (applicationObserver != null) {
                                ResourceInitObservable.getInstance().deleteObserver(applicationObserver);
                                applicationObserver = null;
                            }
                            // actionID 1 means the resource APK is in place. A failed unpack
                            // arrives as 2, and the else branch reports auth failure.
                            if (actionID == 1) {
                                // Configure API provider based on channel type
                                if ("ylwl".equals(channelKey)) {
                                    // Each aggregate key sets a fixed apiProvider number that
                                    // isV2JHUrl and isV2JHState test later. For example, provider
                                    // 4 makes both true, provider 5 makes only isV2JHUrl true, and
                                    // provider 1 makes neither true.
                                    RuntimeConfig.apiProvider = 1;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("yx116".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 6;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("xzgame".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 5;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("TMSDK".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 7;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("QiQuSDK".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 10;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("624SDK".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 11;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("HXGameOS".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 4;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("hongxie".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 8;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("QPSDK".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 9;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("zzydgame".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 2;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("dinglian".equals(channelKey)) {
                                    RuntimeConfig.apiProvider = 3;
                                    RuntimeConfig.isAggregateChannel = true;
                                } else if ("YL_SUPER".equals(channelKey)) {
                                    // The named non-aggregate keys and the final else all do the
                                    // same thing: isAggregateChannel is cleared and apiProvider
                                    // keeps whatever value it already had.
                                    RuntimeConfig.isAggregateChannel = false;
                                } else if ("XZ_SUPER".equals(channelKey)) {
                                    RuntimeConfig.isAggregateChannel = false;
                                } else if ("XH_SUPER".equals(channelKey)) {
                                    RuntimeConfig.isAggregateChannel = false;
                                } else if ("LBNET_SUPER".equals(channelKey)) {
                                    RuntimeConfig.isAggregateChannel = false;
                                } else if ("LBCOM_SUPER".equals(channelKey)) {
                                    RuntimeConfig.isAggregateChannel = false;
                                } else {
                                    RuntimeConfig.isAggregateChannel = false;
                                }
                                // Read plugin context enforcement setting from config
                                try {
                                    // The config file is reopened and parsed for each setting, so
                                    // a missing file or key drops each flag to its own catch
                                    // default independently.
                                    Properties properties = new Properties();
                                    InputStream inputStream = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                                    properties.load(inputStream);
                                    // String.valueOf turns a missing key into the text "null",
                                    // which parseBoolean reads as false, so an absent key and a
                                    // read error give the same result.
                                    RuntimeConfig.isEnforcePluginContext = Boolean.parseBoolean(String.valueOf(properties.get("isEnforcePluginContext")));
                                    inputStream.close();
                                } catch (Exception e) {
                                    RuntimeConfig.isEnforcePluginContext = false;
                                }
                                // Read close-float-view setting from config
                                try {
                                    Properties properties = new Properties();
                                    InputStream inputStream = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                                    properties.load(inputStream);
                                    // Any failure, including a missing asset file, logs the
                                    // message and leaves the flag false.
                                    BaseConfig.IS_CLOSE_FLOAT_VIEW = Boolean.parseBoolean(String.valueOf(properties.get("CloseFloatView")));
                                    inputStream.close();
                                } catch (Exception e) {
                                    Logger.e(e.getMessage());
                                    BaseConfig.IS_CLOSE_FLOAT_VIEW = false;
                                }
                                // Read permission confirmation setting from config
                                try {
                                    Properties properties = new Properties();
                                    InputStream inputStream = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                                    properties.load(inputStream);
                                    // Read with the same pattern as the flags above; an absent key
                                    // or unreadable file gives false.
                                    BaseConfig.IS_PERMISSION_CONFIRM = Boolean.parseBoolean(String.valueOf(properties.get("PermissionConfirm")));
                                    inputStream.close();
                                } catch (Exception e) {
                                    Logger.e(e.getMessage());
                                    BaseConfig.IS_PERMISSION_CONFIRM = false;
                                }
                                // Read default channel setting from config
                                boolean isDefaultChannel = true;
                                // isDefaultChannel starts true, but a file that loads without the
                                // IsDefaultChannel key still yields false, because the text "null"
                                // is parsed. Only a failed read keeps the initial true.
                                try {
                                    Properties properties = new Properties();
                                    InputStream inputStream = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                                    properties.load(inputStream);
                                    isDefaultChannel = Boolean.parseBoolean(String.valueOf(properties.get("IsDefaultChannel")));
                                    inputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Configure PID and PKEY based on channel settings
                                if (RuntimeConfig.isAggregateChannel) {
                                    // In aggregate mode the caller's Pid and PKey always become
                                    // the AGGREGATE_ pair. The ordinary PID and PKEY either repeat
                                    // them or are taken from the config file.
                                    if (isDefaultChannel) {
                                        // String.valueOf stores a missing value as the four-letter
                                        // text "null" rather than as null.
                                        BaseConfig.AGGREGATE_PID = String.valueOf(pid);
                                        BaseConfig.AGGREGATE_PKEY = String.valueOf(pKey);
                                        BaseConfig.PID = String.valueOf(pid);
                                        BaseConfig.PKEY = String.valueOf(pKey);
                                    } else {
                                        BaseConfig.AGGREGATE_PID = pid;
                                        BaseConfig.AGGREGATE_PKEY = pKey;
                                        // A file that opens but lacks PID or PKEY still succeeds
                                        // here and stores the text "null". Only an IOException
                                        // from opening or loading aborts auth.
                                        Properties properties = new Properties();
                                        try {
                                            InputStream inputStream = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                                            properties.load(inputStream);
                                            BaseConfig.PID = String.valueOf(properties.get("PID"));
                                            BaseConfig.PKEY = String.valueOf(properties.get("PKEY"));
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            ToastUtils.show("(MixSDK)Failed to get SDK PID or PKEY");
                                            isInited = false;
                                            if (LoginCallbackHolder.getInstance().getAuthCallBack() != null) {
                                                LoginCallbackHolder.getInstance().getAuthCallBack().onAuthFailed();
                                            }
                                            // Returning here skips the permission, network and
                                            // guide steps, so onAuthFailed is the only result the
                                            // game receives.
                                            return;
                                        }
                                    }
                                } else {
                                    // Non-aggregate channels take the caller's values unchanged,
                                    // which may be null.
                                    BaseConfig.PID = pid;
                                    BaseConfig.PKEY = pKey;
                                }
                                // Configure deep channel if provided
                                if (!TextUtils.isEmpty(deepChannel)) {
                                    BaseConfig.DEEP_CHANNEL = deepChannel;
                                }
                                // Read channel ID from configuration
                                try {
                                    Properties properties = new Properties();
                                    InputStream inputStream = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                                    properties.load(inputStream);
                                    // getProperty returns null for a missing key, and the
                                    // emptiness check below then falls back to the caller's
                                    // SourceId.
                                    BaseConfig.CHANNEL_CODE = properties.getProperty("ChannelId");
                                    inputStream.close();
                                    if (TextUtils.isEmpty(BaseConfig.CHANNEL_CODE)) {
                                        BaseConfig.CHANNEL_CODE = sourceid;
                                    }
                                } catch (Exception e) {
                                    ToastUtils.show("(MixSDK)Failed to get SDK channel ID");
                                    e.printStackTrace();
                                    isInited = false;
                                    // CHANNEL_CODE still receives the SourceId fallback even
                                    // though auth is abandoned on this path.
                                    BaseConfig.CHANNEL_CODE = sourceid;
                                    if (LoginCallbackHolder.getInstance().getAuthCallBack() != null) {
                                        LoginCallbackHolder.getInstance().getAuthCallBack().onAuthFailed();
                                    }
                                    return;
                                }
                                // Configure app-level settings
                                BaseConfig.IS_FULL_SCREEN = fullScreen;
                                // These app-level flags are written only after PID, PKEY and the
                                // channel code succeed, so an auth that aborted earlier leaves the
                                // values of any previous run.
                                BaseConfig.SCREEN_ORIENTATION = screentype;
                                BaseConfig.IS_SWITCH_ACCOUNT = switchFunction;
                                BaseConfig.PACKAGE_NAME = activity.getPackageName();
                                // Prefer the passed-in channel values, else keep the cached ones
                                String cachedIntroduction = ChannelPrefs.getInstance(activity).loadKey("INTRODUCTION");
                                String cachedOther = ChannelPrefs.getInstance(activity).loadKey(ChannelPrefs.DEFAULT_CHANNEL_KEY);
                                String cachedSourceId = ChannelPrefs.getInstance(activity).loadKey("SOURCEID");
                                // The passed-in values win when Introduction is non-empty and not
                                // "0", or when nothing useful is cached; otherwise the cached
                                // values are kept. Example: Introduction "0" with cached "abc"
                                // takes the else branch and keeps "abc", while Introduction "0"
                                // with nothing cached stores "0".
                                if ((!TextUtils.isEmpty(introduction) && !introduction.equals("0")) || (TextUtils.isEmpty(cachedIntroduction) || cachedIntroduction.equals("0"))) {
                                    // Use passed-in values
                                    ChannelPrefs.getInstance(activity).saveKey("SOURCEID", sourceid);
                                    ChannelPrefs.getInstance(activity).saveKey("INTRODUCTION", introduction);
                                    // Introduction, SourceId and Other are always saved together,
                                    // so all three come from the same source.
                                    ChannelPrefs.getInstance(activity).saveKey(ChannelPrefs.DEFAULT_CHANNEL_KEY, other);
                                    BaseConfig.INTRODUCTION = introduction;
                                    BaseConfig.SOURCE_ID = sourceid;
                                    BaseConfig.OTHER = other;
                                } else {
                                    // Use cached values
                                    ChannelPrefs.getInstance(activity).saveKey("SOURCEID", cachedSourceId);
                                    // Cached values are written back unchanged, so the stored keys
                                    // and BaseConfig agree after either branch.
                                    ChannelPrefs.getInstance(activity).saveKey("INTRODUCTION", cachedIntroduction);
                                    ChannelPrefs.getInstance(activity).saveKey(ChannelPrefs.DEFAULT_CHANNEL_KEY, cachedOther);
                                    BaseConfig.INTRODUCTION = cachedIntroduction;
                                    BaseConfig.SOURCE_ID = cachedSourceId;
                                    BaseConfig.OTHER = cachedOther;
                                }
                                // Initialize home button listener
                                initHomeListener(activity);
                                // Posting another runnable defers the permission request until
                                // this callback has returned, still on the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initPermission(activity);
                                    }
                                });
                            } else {
                                // Resource and config initialization failed
                                isInited = false;
                                // Initialization failed
                                if (LoginCallbackHolder.getInstance().getAuthCallBack() != null) {
                                    LoginCallbackHolder.getInstance().getAuthCallBack().onAuthFailed();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches synchronous setup errors, such as a bad Screentype. Later
                    // asynchronous steps report failure through their own callbacks.
                    e.printStackTrace();
                    isInited = false;
                    if (LoginCallbackHolder.getInstance().getAuthCallBack() != null) {
                        LoginCallbackHolder.getInstance().getAuthCallBack().onAuthFailed();
                    }
                }
            }
        });
    }

    /**
     * Clears all session state the SDK holds and closes its float, dialogs and Activities before
     * notifying the game, so the logout callback sees a logged-out SDK. isInited is not reset, so
     * login can be called again without a new auth.
     */
    public static void logoutAccount() {
        try {
            CollectManager.getInstance().setUserUniqueID(null);
            UserSession.setRoleInfo(null);
            UserSession.setFloatInfo(null);
            ModuleManager.getInstance().cancelAll();
            setIsRequestFloatPermission(false);
            UserSession.setUserInfo(null);
            UserSession.setJuheUserInfo(null);
            ServiceCenterManager.getInstance().setServiceCenterBean(null);
            ServiceCenterManager.getInstance().setServiceOpened(false);
            FloatLifecycleManager.getInstance().hideFloat();
            FloatLifecycleManager.getInstance().setStatus(-1);
            DialogManager.getInstance().dismissAll();
            ActivityStack.getInstance().closeAllActivity();
            // getContext returns null when nothing has been stored yet, for example before auth,
            // and the receiver is then left alone.
            if (getContext() != null) {
                RealNameReceiver.unregisterReceiver(getContext().getApplicationContext());
            }
            if (LoginCallbackHolder.getInstance().getLogoutCallBack() != null) {
                LoginCallbackHolder.getInstance().getLogoutCallBack().onLogout();
            }
        } catch (Exception e) {
        }
    }

    public static void authWechatRestlt(String restlt, String msg, int wxSignCode) {
    }

    public static void wechatShareResult(int code) {
    }

    /**
     * Finds the pay Activity on the stack and forwards the result to it as a fixed status string.
     * Only code 123004 takes the success branch; every other code is treated as failure.
     */
    public static void payResultFromWechat(int payCode) {
        PayCenter$TransPluginActivity payCenterActivity = (PayCenter$TransPluginActivity) ActivityStack.getInstance().getActivity(PayCenter$TransPluginActivity.class.getName());
        System.out.println("Receive payment callback information forwarded by the aggregation layer :code=" + payCode);
        if (payCode == 123004) {
            try {
                // If this call throws, for instance when payCenterActivity is null, the catch
                // reports the result straight to the stored PayCallBack instead.
                payCenterActivity.jumpToWXMiniProgramOverOrPayCallback("mini_program_normal_back_to_application_and_pay_success");
            } catch (Exception e) {
                e.printStackTrace();
                if (LoginCallbackHolder.getInstance().getPayCallBack() != null) {
                    LoginCallbackHolder.getInstance().getPayCallBack().onPaySuccess();
                }
            }
        } else {
            try {
                // Same fallback as the success branch: if the Activity cannot take the failure
                // string, onPayFailed goes to the stored callback.
                payCenterActivity.jumpToWXMiniProgramOverOrPayCallback("mini_program_normal_back_to_application_and_pay_failure");
            } catch (Exception e2) {
                e2.printStackTrace();
                if (LoginCallbackHolder.getInstance().getPayCallBack() != null) {
                    LoginCallbackHolder.getInstance().getPayCallBack().onPayFailed();
                }
            }
        }
    }

    /**
     * Starts resource setup as early as possible on a background thread, so auth usually finds it
     * done. Progress goes into APP_RESOURCE_INIT_KEY: 0 not started, 1 running, 2 done, 3 failed.
     * The result is also posted to ResourceInitObservable for any auth already waiting.
     */
    public static void onAppCreate(final Application application) {
        CollectManager.getInstance().init(application);
        try {
            // Resets any status left by a previous process to 0, so a stale 2 never lets auth skip
            // the unpacking of this run.
            ChannelPrefs.getInstance(application).saveIntKey(ChannelPrefs.APP_RESOURCE_INIT_KEY, 0);
            PUDApi.initLog(application, false, RuntimeConfig.isLogEnabled);
            ToastUtils.init(application, new ToastBlackStyle(application));
            // In progress from before the thread starts, so an auth meanwhile waits for it and starts no second one
            ChannelPrefs.getInstance(application).saveIntKey(ChannelPrefs.APP_RESOURCE_INIT_KEY, 1);
            // Does the same work as initResourceApkAndInitAESParams, but reports through the
            // observable rather than a callback, because no Activity exists yet at this point.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Check for fix updates and initialize resources accordingly
                        String fixedResFilePath = getFixResDir(application);
                        // Initialize resource APK with fix or default file
                        initResourceApk(application, fixedResFilePath);
                        EncryptedPrefs.initDefaults(application);
                        // Resource initialization completed successfully
                        ChannelPrefs.getInstance(application).saveIntKey(ChannelPrefs.APP_RESOURCE_INIT_KEY, 2);
                        ResourceInitObservable.getInstance().postResult("success");
                    } catch (RequestException e) {
                        e.printStackTrace();
                        // Status 3 makes the next auth retry the unpacking on its own thread.
                        ChannelPrefs.getInstance(application).saveIntKey(ChannelPrefs.APP_RESOURCE_INIT_KEY, 3);
                        ResourceInitObservable.getInstance().postResult("fail");
                    }
                }
            }).start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }


    /**
     * Last step of auth. Success is reported only once the user has agreed, and the agreement is
     * remembered so later launches skip the guide.
     */
    private static void showPersonalInfoDialog(final Activity activity) {
        // Skip the personal info guide if the user already agreed to it
        if (ChannelPrefs.getInstance(activity).loadBooleanKey(ChannelPrefs.AGREE_PERSONAL_INFO_KEY, false)) {
            callAuthSuccess();
        } else {
            DialogManager.getInstance().showPersonalInfoGuide(activity, new ActionCallBack() {
                @Override
                public void onActionResult(int actionID, Object dataObj) {
                    if (actionID == 1) {
                        ChannelPrefs.getInstance(activity).saveBooleanKey(ChannelPrefs.AGREE_PERSONAL_INFO_KEY, true);
                        callAuthSuccess();
                    } else {
                        // Refusal is stored as false, so the guide appears again on the next auth.
                        ChannelPrefs.getInstance(activity).saveBooleanKey(ChannelPrefs.AGREE_PERSONAL_INFO_KEY, false);
                        Logger.e("用户拒绝同意《个人信息保护指引》！");
                        // Personal information protection guide rejected
                        boolean guideDisagreeCallAuthFailed = false;
                        // A registered exit callback takes priority. Without one, the config file
                        // decides between reporting auth failure and ending the process.
                        if (LoginCallbackHolder.getInstance().getExitCallBack() != null) {
                            LoginCallbackHolder.getInstance().getExitCallBack().onExit();
                        } else {
                            try {
                                Properties properties = new Properties();
                                InputStream inputStream = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                                properties.load(inputStream);
                                guideDisagreeCallAuthFailed = Boolean.parseBoolean(String.valueOf(properties.get("GuideDisagreeCallAuthFailed")));
                                inputStream.close();
                            } catch (Exception e) {
                                guideDisagreeCallAuthFailed = false;
                            }
                            if (guideDisagreeCallAuthFailed) {
                                callAuthFailed();
                            } else {
                                // When GuideDisagreeCallAuthFailed is false or the file cannot be
                                // read, the process is killed and the game receives no auth
                                // callback at all.
                                Process.killProcess(Process.myPid());
                                System.exit(0);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Leaves isInited untouched; only callAuthSuccess sets it, and the other failure paths in auth
     * clear it themselves.
     */
    private static void callAuthFailed() {
        // Initialization failed
        if (LoginCallbackHolder.getInstance().getAuthCallBack() != null) {
            LoginCallbackHolder.getInstance().getAuthCallBack().onAuthFailed();
        }
    }

    /**
     * The only place isInited becomes true, which is the flag internalLogin checks before allowing
     * any login.
     */
    private static void callAuthSuccess() {
        isInited = true;
        // Initialization succeeded
        if (LoginCallbackHolder.getInstance().getAuthCallBack() != null) {
            LoginCallbackHolder.getInstance().getAuthCallBack().onAuthSuccess();
        }
    }

    /**
     * Returns a downloaded replacement resource APK path only when the hot-update prefs name a
     * directory, that directory holds MixFixResApk.apk, and the recorded update status is 3.
     * Otherwise, or on any exception, it returns null and the bundled APK is used.
     */
    private static String getFixResDir(Context application) {
        Logger.i("-------------getFixResDir -------------");
        String resPath = null;
        try {
            String dir = FixSharedPreferences.getInstance(application).loadKey("patch_path_now");
            if (TextUtils.isEmpty(dir)) {
                Logger.i("热更log：返回空address");
            } else {
                // parseInt throws on a missing or non-numeric status, and the catch below turns
                // that into a null result.
                int status = Integer.parseInt(FixSharedPreferences.getInstance(application).loadKey("patch_path_updata_status"));
                Logger.i("热更log：dir : " + dir);
                Logger.i("热更log：status : " + status);
                Logger.i("热更log：TextUtils.isEmpty(dir) : " + TextUtils.isEmpty(dir));
                Logger.i("热更log：" + "!new File(dir + File.separator + MixFixContants.YD_RES_NAME).exists() : " + !new File(dir + File.separator + "MixFixResApk.apk").exists());
                Logger.i("热更log：" + "status != ResponseConstants.STATUS_FIX_UPDATA_ALL : " + (status != 3));
                if (new File(dir + File.separator + "MixFixResApk.apk").exists() && status == 3) {
                    resPath = dir + File.separator + "MixFixResApk.apk";
                    Logger.i("热更log：resPath : " + resPath);
                } else {
                    Logger.i("热更log：返回空地址");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resPath;
    }

    /**
     * First network step of auth, run after permissions. On success it chains to the hot-update
     * check or straight to the time sync; on failure it ends auth.
     */
    private static void getAllInterface(final Activity activity) {
        new InterfaceListHandler(activity).requestInterfaces(new ActionCallBack() {
            @Override
            public void onActionResult(int actionID, Object dataObj) {
                if (actionID == 1) {
                    // Unlike the other flags, a failed read leaves isHotFix true, so the update is
                    // checked by default. A readable file without the HotFix key gives false.
                    boolean isHotFix = true;
                    try {
                        Properties properties = new Properties();
                        InputStream inputStream = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                        properties.load(inputStream);
                        isHotFix = Boolean.parseBoolean(String.valueOf(properties.get("HotFix")));
                        inputStream.close();
                    } catch (Exception e) {
                    }
                    if (isHotFix) {
                        getHotUpdate(activity);
                    } else {
                        getNowTime(activity);
                    }
                } else {
                    callAuthFailed();
                }
            }
        });
    }

    /**
     * The time sync runs whatever the update check reports, so a failed or skipped update never
     * blocks auth.
     */
    private static void getHotUpdate(final Activity activity) {
        new HotUpdateHandler(activity).checkUpdate(new ActionCallBack() {
            @Override
            public void onActionResult(int actionID, Object dataObj) {
                getNowTime(activity);
            }
        }, "2.1", FixVersionConstants.SDK_VERSION, 1);
    }

    /**
     * Final network step of auth: turns the server's time text into an offset from device time,
     * stored for getNewTime, and then shows the personal-info guide.
     */
    private static void getNowTime(final Activity activity) {
        new NowTimeHandler(activity).requestNowTime(new ActionCallBack() {
            @Override
            public void onActionResult(int actionID, Object dataObj) {
                try {
                    if (actionID == 1) {
                        NowTimeInfo nowTimeInfo = (NowTimeInfo) dataObj;
                        // Stored before the null checks, so the session holds the response even
                        // when auth then fails for lack of a time.
                        UserSession.setNowTimeInfo(nowTimeInfo);
                        if (nowTimeInfo != null && nowTimeInfo.getNowTime1() != null) {
                            // Both clocks are read as GMT+8 wall-clock text. A server string not
                            // in yyyy-MM-dd HH:mm:ss raises ParseException, and the catch fails
                            // auth.
                            SimpleDateFormat nowTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            nowTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                            String nowTime1 = nowTimeInfo.getNowTime1();
                            long nowTime1Long = 0;
                            Date date = nowTimeFormat.parse(nowTime1);
                            if (date == null) {
                                Logger.e("【error-1999】:获取服务器时间失败！");
                                callAuthFailed();
                            } else {
                                nowTime1Long = date.getTime();
                                Logger.i("【00001】" + nowTime1 + ":" + nowTime1Long);
                                SimpleDateFormat nowTimeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                nowTimeFormat2.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                                // Formatting the device clock and parsing it back drops the
                                // milliseconds, so both values are whole seconds and the offset is
                                // a multiple of 1000.
                                String deviceTimeText = nowTimeFormat2.format(new Date(System.currentTimeMillis()));
                                long deviceTime = nowTimeFormat2.parse(deviceTimeText).getTime();
                                Logger.i("【00002】" + deviceTime + ":" + deviceTimeText);
                                // Example: server 12:00:05 and device 12:00:00 give type 1 with
                                // offset 5000, so getNewTime adds 5 s. The reverse gives type 2
                                // and subtracts 5000.
                                if (deviceTime > nowTime1Long) {
                                    serverTimeOffsetType = 2;
                                    serverTimeOffset = deviceTime - nowTime1Long;
                                } else if (nowTime1Long > deviceTime) {
                                    serverTimeOffsetType = 1;
                                    serverTimeOffset = nowTime1Long - deviceTime;
                                } else {
                                    serverTimeOffsetType = 3;
                                    serverTimeOffset = 0;
                                }
                                Logger.i("【00003】" + serverTimeOffsetType + ":" + serverTimeOffset);
                                // The guide is shown only after the offset is set, so getNewTime
                                // is already adjusted by the time auth reports success.
                                showPersonalInfoDialog(activity);
                            }
                        } else {
                            Logger.e("【error-2000】:获取服务器时间失败！");
                            callAuthFailed();
                        }
                    } else {
                        Logger.e("NowTime接口获取失败！");
                        callAuthFailed();
                    }
                } catch (ParseException e) {
                    Logger.e("【error-2002】:获取服务器时间失败！" + e.getMessage());
                    callAuthFailed();
                }

            }
        });
    }


    /**
     * Permissions are asked for only on the first auth. The flag is saved before the request, so
     * later auths go straight to device setup whether or not the user granted anything.
     */
    private static void initPermission(final Activity activity) {
        if (ChannelPrefs.getInstance(activity.getBaseContext()).loadBooleanKey(ChannelPrefs.REQUEST_PERMISSION_KEY, false)) {
            initDeviceConstants(activity);
            // MAC and Android ID are read after initDeviceConstants. The collector starts with
            // INTRODUCTION, which auth set before calling here.
            BaseConfig.MAC_ADDRESS = SystemUtils.getMacAddress(activity);
            BaseConfig.ANDROID_ID = SystemUtils.getAndroidId(activity);
            CollectManager.getInstance().initColloctor(activity, BaseConfig.INTRODUCTION);
            CollectManager.getInstance().onAppActive();
            CollectManager.getInstance().onTimeCollectStart(activity);
            getAllInterface(activity);
        } else {
            ChannelPrefs.getInstance(activity.getBaseContext()).saveBooleanKey(ChannelPrefs.REQUEST_PERMISSION_KEY, true);
            // The callback repeats the first branch's steps whatever actionID it gets, so a denial
            // still continues auth using the fallback device values.
            PermissionUtils.requestPermissionsRetry(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ActionCallBack() {
                @Override
                public void onActionResult(int actionID, Object dataObj) {
                    initDeviceConstants(activity);
                    BaseConfig.MAC_ADDRESS = SystemUtils.getMacAddress(activity);
                    BaseConfig.ANDROID_ID = SystemUtils.getAndroidId(activity);
                    CollectManager.getInstance().initColloctor(activity, BaseConfig.INTRODUCTION);
                    CollectManager.getInstance().onAppActive();
                    CollectManager.getInstance().onTimeCollectStart(activity);
                    getAllInterface(activity);

                }
            }, true);
        }
    }

    /**
     * Fills the device fields in BaseConfig. Each field has its own try and fallback, so one
     * failed read does not stop the others.
     */
    private static void initDeviceConstants(Activity activity) {
        //Initialize device IMEI
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            BaseConfig.DEVICE_IMEI = SystemUtils.getIMEI(activity);
        } else {
            // Without READ_PHONE_STATE, the Android ID is stored in DEVICE_IMEI instead.
            BaseConfig.DEVICE_IMEI = SystemUtils.getAndroidId(activity);
        }
        //Simulator
        try {
            boolean isSimulator = PUDApi.isSimulator(activity.getBaseContext());
            if (isSimulator) {
                BaseConfig.IS_SIMULATOR = 1;
            } else {
                BaseConfig.IS_SIMULATOR = 0;
            }
        } catch (Exception e) {
            BaseConfig.IS_SIMULATOR = 0;
        }
        //Device model
        try {
            BaseConfig.MODEL = SystemUtils.getDeviceModel();
        } catch (Exception e) {
            BaseConfig.MODEL = "default";
        }
        //Phone number
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                BaseConfig.PHONE_NUMBER = SystemUtils.getPhoneNumber(activity.getApplicationContext());
            } else {
                // The same fixed digit string is used both when the permission is missing and when
                // the read throws.
                BaseConfig.PHONE_NUMBER = "00000000000";
            }
        } catch (Exception e) {
            BaseConfig.PHONE_NUMBER = "00000000000";
        }
        //System language
        try {
            BaseConfig.LANGUAGE = SystemUtils.getSystemLanguage(activity.getApplicationContext());
        } catch (Exception e) {
            BaseConfig.LANGUAGE = "zh";
        }
    }

    /**
     * Ensures the cached APK at files/RES_APK_NAME is the wanted one and is unpacked to
     * UNZIP_DIR_NAME. With no fix path, the asset copy is reinstalled only when the cache is
     * missing or its MD5 differs from the expected value. With a fix path, the fix replaces the
     * cache only when their MD5s differ. Any exception is rethrown as RequestException, which
     * callers record as status 3.
     */
    private static void initResourceApk(Context context, String fixPath) throws RequestException {
        try {
            if (TextUtils.isEmpty(fixPath)) {
                // Use default resource APK from assets - cache location
                String cachePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConstants.RES_APK_NAME;
                File file = new File(cachePath);
                if (file.exists()) {
                    // Validate existing cache MD5
                    if (!Md5Utils.getMd5ByFile(file).equals("4254DC4E342482E8C86959610EC4842A")) {
                        file.delete();
                        // Restore from assets and configure fix
                        FileUtils.copyAssetToFile(context, AppConstants.ASSET_RES_APK_NAME, cachePath);
                        // Unzipping happens only when the file was replaced, so an unchanged cache
                        // is taken as already unpacked.
                        ZipUtils.unzip(cachePath, context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConstants.UNZIP_DIR_NAME);
                    }
                } else {
                    // File doesn't exist; extract from assets and configure
                    FileUtils.copyAssetToFile(context, AppConstants.ASSET_RES_APK_NAME, cachePath);
                    ZipUtils.unzip(cachePath, context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConstants.UNZIP_DIR_NAME);
                }
            } else {
                // Use fix resource APK
                File fixFile = new File(fixPath);
                if (fixFile.isFile() && fixFile.exists()) {
                    String cachePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConstants.RES_APK_NAME;
                    File targetFile = new File(cachePath);
                    if (targetFile.exists()) {
                        // Comparing the two files' MD5s skips copy and unzip once the fix is
                        // installed. Example: the first launch copies the fix, and later launches
                        // find equal hashes and do no file work.
                        if (!Md5Utils.getMd5ByFile(fixFile).equals(Md5Utils.getMd5ByFile(targetFile))) {
                            targetFile.delete();
                            FileUtils.copyFile(context, fixPath, cachePath);
                            // Unpacks from the fix path, whose content now equals the cached copy.
                            ZipUtils.unzip(fixPath, context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConstants.UNZIP_DIR_NAME);
                        }
                    } else {
                        FileUtils.copyFile(context, fixPath, cachePath);
                        ZipUtils.unzip(fixPath, context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConstants.UNZIP_DIR_NAME);
                    }
                } else {
                    // Thrown inside the try, so the catch below replaces it with a new
                    // RequestException carrying the same message.
                    throw new RequestException(0, "(MixSDK)资源包初始化异常");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RequestException(0, "(MixSDK)资源包初始化异常");
        }
    }

    /**
     * Auth's own run of resource setup on a new thread. It writes status 1, then 2 or 3, and
     * delivers 1 or 2 to the callback on the UI thread. Unlike onAppCreate, it posts nothing to
     * ResourceInitObservable.
     */
    private static void initResourceApkAndInitAESParams(final Activity activity, final ActionCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Marks the run as in progress in the shared status key before any file work
                    // starts.
                    ChannelPrefs.getInstance(activity.getBaseContext()).saveIntKey(ChannelPrefs.APP_RESOURCE_INIT_KEY, 1);
                    // Check for fix updates and initialize resources accordingly
                    String fixedResFilePath = getFixResDir(activity);
                    // Initialize resource APK with fix or default file
                    initResourceApk(activity, fixedResFilePath);
                    EncryptedPrefs.initDefaults(activity);
                    // Resource initialization completed successfully
                    ChannelPrefs.getInstance(activity.getBaseContext()).saveIntKey(ChannelPrefs.APP_RESOURCE_INIT_KEY, 2);
                    // Posting to the UI thread means auth's channel setup and permission request
                    // run there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onActionResult(1, "");
                        }
                    });
                } catch (RequestException e) {
                    ChannelPrefs.getInstance(activity.getBaseContext()).saveIntKey(ChannelPrefs.APP_RESOURCE_INIT_KEY, 3);
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onActionResult(2, "");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Chooses by the shared status key. 0 starts a run, 1 attaches an observer to onAppCreate's
     * run, 2 reports success at once, and 3 starts a fresh run.
     */
    private static void initResourceApkAndInitAESParamsHandle(final Activity activity, final ActionCallBack callBack) {
        // Read the status and attach the observer under the observable's lock, which notifyObservers
        // takes to pick its observers: a result posted in between is not missed
        synchronized (ResourceInitObservable.getInstance()) {
            int initStatus = ChannelPrefs.getInstance(activity.getBaseContext()).loadIntKey(ChannelPrefs.APP_RESOURCE_INIT_KEY, 0);
            if (initStatus == 0) {
                // Resource initialization not started; start it
                initResourceApkAndInitAESParams(activity, callBack);
            } else if (initStatus == 1) {
                // Resource initialization in progress; attach observer
                applicationObserver = new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        if (arg instanceof String) {
                            String result = (String) arg;
                            if ("success".equals(result)) {
                                callBack.onActionResult(1, "");
                            } else {
                                // Resource initialization failed; retry
                                initResourceApkAndInitAESParams(activity, callBack);
                            }
                        }
                    }
                };
                ResourceInitObservable.getInstance().addObserver(applicationObserver);
            } else if (initStatus == 2) {
                // Resource initialization already completed
                callBack.onActionResult(1, "");
            } else if (initStatus == 3) {
                // Resource initialization failed; retry
                initResourceApkAndInitAESParams(activity, callBack);
            }
        }
    }

    /**
     * Registers the shared SystemDialogReceiver only when peekInstance returns null, so repeated
     * auth calls do not add duplicate registrations. The application context keeps the
     * registration independent of the auth Activity.
     */
    private static void initHomeListener(Context context) {
        SystemDialogReceiver homeListener = SystemDialogReceiver.peekInstance();
        if (null == homeListener) {
            homeListener = SystemDialogReceiver.getInstance();
            context.getApplicationContext().registerReceiver(homeListener, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

     /**
      * Gate and dispatcher for login. It refuses until auth has succeeded and fails fast without a
      * network. Three config flags then choose between returning the current user, rejecting a
      * duplicate attempt, auto login and login with saved credentials.
      */
     private static void internalLogin(Activity activity) {
        if (!isInited()) {
            ToastUtils.show("(MixSDK)请先初始化SDK，取消登录操作！");
            return;
        }
        if (activity != null && !FormValidator.isNetworkAvailable(activity)) {
            ToastUtils.show("(MixSDK)您的网络未连接，请先连接网络");
            LoginCallbackHolder.getInstance().getLoginCallBack().onLoginFail();
            return;
        }
        boolean isCheckLogin = false;
        boolean confirmOnlyLoginCheck = false;
        boolean isLoginDefault = false;
        InputStream inputStream = null;
        try {
            Properties properties = new Properties();
            if (activity != null) {
                inputStream = activity.getResources().getAssets().open("NorlaTroConfig.ini");
                properties.load(inputStream);
                // Each flag needs the key present and equal to true; a missing key gives false.
                isCheckLogin = properties.get("isCheckLogin") != null && Boolean.parseBoolean
                        (String.valueOf(properties.get("isCheckLogin")));
                confirmOnlyLoginCheck = properties.get("LoginRetry") != null && Boolean.parseBoolean
                        (String.valueOf(properties.get("LoginRetry")));
                isLoginDefault = properties.get("isLoginDefault") != null && Boolean.parseBoolean
                        (String.valueOf(properties.get("isLoginDefault")));
            } else {
                // With no Activity, or when the file cannot be read, isLoginDefault becomes true
                // while the other two flags stay false.
                isLoginDefault = true;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
            isLoginDefault = true;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // With LoginRetry on and a user already held, a new UserInfo carrying the current name and
        // token is returned without showing any dialog.
        if (confirmOnlyLoginCheck && isLogin()) {
            UserInfo userInfo = getUserInfo();
            if (userInfo != null) {
                LoginCallbackHolder.getInstance().getLoginCallBack().onLoginSuccess(new UserInfo(userInfo.getUserName(), userInfo.getToken()));
            }
        } else if (isCheckLogin && DialogManager.getInstance().isLoggingIn()) {
            //提示正在登录，请勿重复登录
            ToastUtils.show("正在登录，请勿重复登录");
        } else {
            // Only when account switching is enabled and isLoginDefault is true does
            // IS_AUTO_LOGIN_KEY (default true) choose auto login. Every other combination uses the
            // saved-account login.
            if (BaseConfig.IS_SWITCH_ACCOUNT) {
                if (isLoginDefault) {
                    if (ChannelPrefs.getInstance(activity).loadBooleanKey(ChannelPrefs.IS_AUTO_LOGIN_KEY, true)) {
                        UserSession.autoLogin(activity);
                    } else {
                        UserSession.reLoginWithSaved(activity);
                    }
                } else {
                    UserSession.reLoginWithSaved(activity);
                }
            } else {
                UserSession.reLoginWithSaved(activity);
            }
        }
    }

    /**
     * Stores the Activity and callback before internalLogin, so the login flow and getContext see
     * this call's values. An exception thrown here ends the call without notifying the callback.
     */
    public static void login(final Activity activity, final LoginCallBack loginCallBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContextInitializer.getInstance().init(activity);
                    try {
                        if (activity != null) {
                            // Unregisters the real-name receiver before a new session starts.
                            // Errors are ignored so that login still proceeds.
                            RealNameReceiver.unregisterReceiver(activity.getApplicationContext());
                        }
                    } catch (Exception e) {
                    }
                    MixSDK.mLoginActivity = activity;
                    LoginCallbackHolder.getInstance().setLoginCallBack(loginCallBack);
                    internalLogin(activity);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Checks login and the order fields before storing payCallBack and opening the pay dialog. A
     * validation error reports cancel, while a missing login only shows a toast.
     */
    public static void pay(final Activity activity, final PayOrderInfo payOrderInfo, final PayCallBack payCallBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isLogin()) {
                        // 请先登录，取消支付操作！
                        ToastUtils.show("(MixSDK)请先登录，取消支付操作！");
                        return;
                    }
                    String errorMsg = FormValidator.checkOrderInfo(payOrderInfo);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.show(errorMsg);
                        payCallBack.onPayCancel();
                        return;
                    }
                    LoginCallbackHolder.getInstance().setPayCallBack(payCallBack);
                    DialogManager.getInstance().showPayDialog(activity, payOrderInfo, new ActionCallBack() {
                        @Override
                        public void onActionResult(int actionID, Object dataObj) {
                            DialogManager.getInstance().dismissPayLoadingDialog();
                            // Any actionID other than 1 is reported as a user cancel. Payment
                            // success and failure reach the stored PayCallBack by other paths,
                            // such as payResultFromWechat.
                            if (actionID != 1) {
                                // 用户取消支付
                                if (payCallBack != null) {
                                    payCallBack.onPayCancel();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });

    }


    /**
     * logoutAccount reads this callback after it has cleared the session.
     */
    public static void registerLogoutCallBack(LogoutAccountCallBack callback) {
        try {
            LoginCallbackHolder.getInstance().setLogoutCallBack(callback);
        } catch (Exception e) {
        }
    }

    /**
     * A non-Activity context keeps any Activity stored by an earlier exit call. The dialog goes to
     * that Activity's UI thread while it is still running; otherwise it is shown directly with the
     * given context on the calling thread.
     */
    public static void exit(Context context, ExitCallBack exitCallBack) {
        try {
            if (context instanceof Activity) {
                MixSDK.mExitActivity = (Activity) context;
            }
            LoginCallbackHolder.getInstance().setExitCallBack(exitCallBack);
            if (MixSDK.mExitActivity != null && !MixSDK.mExitActivity.isFinishing() && !MixSDK.mExitActivity.isFinishing()) {
                MixSDK.mExitActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.getInstance().showExitDialog(MixSDK.mExitActivity);
                    }
                });
            } else {
                DialogManager.getInstance().showExitDialog(context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the float whenever the game Activity pauses; onResume decides whether to show it
     * again.
     */
    public static void onPause(final Activity activity) {
        try {
            FloatLifecycleManager.getInstance().hideFloat();
            CollectManager.getInstance().onPause(activity);
        } catch (Exception e) {
        }
    }

    /**
     * If no dialog is showing at resume time, it waits 500 ms and then, on the main thread, shows
     * the float only when ActivityStack reports no Activity. The float therefore does not appear
     * over SDK screens opened during the delay.
     */
    public static void onResume(final Activity activity) {
        try {
            if (!DialogManager.getInstance().isDialogShowing()) {
                final Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        if (!ActivityStack.getInstance().isActivityExist() && ActivityStack.getInstance().isEmpty()) {
                            FloatLifecycleManager.getInstance().showFloat(activity);
                        }
                    }
                };
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                };
                // A new Timer is created on every resume for this single delayed task.
                Timer timer = new Timer();
                timer.schedule(task, 500);
            }
            CollectManager.getInstance().onResume(activity);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the same constant that is passed as the first version argument of the hot-update
     * check.
     */
    public static String getSDKVersion() {
        try {
            return "2.1";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * In aggregate mode it wraps the aggregate user, otherwise the direct user. Returns null when
     * that particular user is absent, even if the other one is set.
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfoForWrapper = null;
        try {
            if (RuntimeConfig.isAggregateChannel) {
                if (UserSession.getJuheUserInfo() != null) {
                    userInfoForWrapper = new UserInfo(UserSession.getJuheUserInfo(), false);
                }
            } else if (UserSession.getUserInfo() != null) {
                userInfoForWrapper = new UserInfo(UserSession.getUserInfo(), false);
            }
        } catch (Exception e) {
        }
        return userInfoForWrapper;
    }

    /**
     * Follows the same rule as getUserInfo: only the user matching the current channel mode
     * counts.
     */
    public static boolean isLogin() {
        try {
            if (RuntimeConfig.isAggregateChannel) {
                if (UserSession.getJuheUserInfo() != null) {
                    return true;
                }
                return false;
            }
            if (UserSession.getUserInfo() != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cleared by logoutAccount together with the rest of the session.
     */
    public static boolean isIsRequestFloatPermission() {
        return isRequestFloatPermission;
    }

    public static void setIsRequestFloatPermission(boolean requestFloatPermission) {
        isRequestFloatPermission = requestFloatPermission;
    }

    /**
     * The role is stored first, so it is kept even if reporting fails. In aggregate mode it is
     * also sent through CreateRoleHandler with the aggregate username. A null roleInfo or a
     * missing aggregate user throws, which silently skips the RoleInfoHandler report as well.
     */
    public static void submitUserGameRole(Context context, RoleInfo roleInfo) {
        try {
            UserSession.setRoleInfo(roleInfo);
            if (RuntimeConfig.isAggregateChannel) {
                CreateRoleHandler createRoleHandler = new CreateRoleHandler(context);
                createRoleHandler.submitRole(UserSession.getJuheUserInfo().getUserName(), String.valueOf(roleInfo.getLevel()), roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getServerId(), roleInfo.getServerName(), null);
            }
            RoleInfoHandler roleInfoHandler = new RoleInfoHandler(context);
            roleInfoHandler.reportRole(null, roleInfo);
        } catch (Exception e2) {
        }
    }

    /**
     * Returns the text of FixVersionConstants.SDK_VERSION, the same value the hot-update check
     * sends.
     */
    public static String getFixSDKVersion() {
        try {
            return String.valueOf(FixVersionConstants.SDK_VERSION);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unwraps a ProxyContextImpl to its base context unless isEnforcePluginContext is set, in
     * which case the context is returned as given. Other contexts are always returned unchanged.
     */
    public static Context getViewContext(Context context) {
        if (!RuntimeConfig.isEnforcePluginContext) {
            if ((context instanceof ProxyContextImpl)) {
                return ((ProxyContextImpl) context).getBaseContext();
            }
            return context;
        }
        return context;
    }

    /**
     * Returned without a finishing check, unlike the exit and auth getters below.
     */
    public static Activity getLoginActivity() {
        try {
            return mLoginActivity;
        } catch (Exception e) {
            return null;
        }
    }

    public static Activity getExitActivity() {
        try {
            if (mExitActivity != null && !mExitActivity.isFinishing()) {
                return mExitActivity;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Activity getAuthActivity() {
        try {
            if (mAuthActivity != null && !mAuthActivity.isFinishing()) {
                return mAuthActivity;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Context getApplicationContext() {
        try {
            return mApplicationContext;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fallback order: the login Activity even if it is finishing, then the exit and auth
     * Activities only while they are not finishing, then the application context stored by auth.
     * Returns null before any of these has been set.
     */
    public static Context getContext() {
        Context context;
        try {
            context = null;
            if (getLoginActivity() != null) {
                context = getLoginActivity();
            }
            if (context == null) {
                context = getExitActivity();
            }
            if (context == null) {
                context = getAuthActivity();
            }
            if (context == null) {
                context = getApplicationContext();
            }
            return context;
        } catch (Exception e) {
            return null;
        }

    }

    public static boolean isInited() {
        try {
            return isInited;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns whatever BaseConfig currently holds; nothing in this class assigns it.
     */
    public static String getWXAppId() {
        return BaseConfig.WX_APP_ID;
    }

    /**
     * True for every apiProvider from 3 through 11, and false for 1, 2 and any other value.
     */
    public static boolean isV2JHUrl() {
        return RuntimeConfig.apiProvider == 4 || RuntimeConfig.apiProvider == 6 || RuntimeConfig.apiProvider == 7 || RuntimeConfig.apiProvider == 5 || RuntimeConfig.apiProvider == 10 || RuntimeConfig.apiProvider == 11 || RuntimeConfig.apiProvider == 9 || RuntimeConfig.apiProvider == 8 || RuntimeConfig.apiProvider == 3;
    }

    /**
     * A subset of isV2JHUrl: true only for providers 4 and 9.
     */
    public static boolean isV2JHState() {
        return RuntimeConfig.apiProvider == 4 || RuntimeConfig.apiProvider == 9;
    }

    /**
     * Applies the offset from getNowTime to the current device clock. Example: type 2 with offset
     * 3000 at device time 1,000,000 ms returns 997,000. Before the time sync the type is 0, and
     * the plain device time is returned.
     */
    public static long getNewTime() {
        try {
            long nowTime = System.currentTimeMillis();
            if (serverTimeOffsetType == 1) {
                long lastTime = serverTimeOffset + nowTime;
                Logger.i("【3001】:" + nowTime + ":" + serverTimeOffset + ":" + lastTime);
                return lastTime;
            } else if (serverTimeOffsetType == 2) {
                long lastTime = nowTime - serverTimeOffset;
                Logger.i("【3002】:" + nowTime + ":" + serverTimeOffset + ":" + lastTime);
                return lastTime;
            } else {
                Logger.i("【3003】:" + nowTime + ":" + serverTimeOffset + ":" + nowTime);
                return nowTime;
            }
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
