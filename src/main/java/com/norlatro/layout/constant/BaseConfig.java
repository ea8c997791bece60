/*
 * Mutable static fields shared by the whole process, with no synchronization. Any value read
 * before setup still holds its default, and writes from one thread are not guaranteed to be seen
 * by another.
 */
package com.norlatro.layout.constant;

import com.norlatro.layout.bean.ScreenType;

/**
 * SDK 的运行参数，在 MixSDK.auth 中按游戏传入的参数、NorlaTroConfig.ini 和设备信息设置
 */
public class BaseConfig {
    /** 资源包的包名 */
    public static String RES_PACKAGE_NAME = "com.norlatro.layout.res";
    /** 屏幕方向(ScreenType)，来自参数 "Screentype" */
    public static int SCREEN_ORIENTATION = ScreenType.SCREEN_LAND;
    /** 是否全屏，来自参数 "FullScreen" */
    public static boolean IS_FULL_SCREEN = false;
    /** 账号切换开关，来自参数 "Switch"(开启时可自动登录、显示切换账号按钮) */
    public static boolean IS_SWITCH_ACCOUNT = false;
    /** ini 的 PermissionConfirm */
    public static boolean IS_PERMISSION_CONFIRM = false;
    /** ini 的 CloseFloatView(关闭悬浮球) */
    public static boolean IS_CLOSE_FLOAT_VIEW = false;

    /** 聚合渠道的 pid / pkey */
    public static String AGGREGATE_PID = "";
    public static String AGGREGATE_PKEY = "";
    /** 游戏的 pid / pkey */
    public static String PID = "";
    /**
     * The game's own credentials, kept separate from the aggregate pair above.
     */
    public static String PKEY = "";
    /** 深度渠道，来自参数 "DeepChannel" */
    public static String DEEP_CHANNEL = "";
    /** 渠道号(ini 的 ChannelId) */
    public static String CHANNEL_CODE = "";
    /**
     * The host package name, unlike RES_PACKAGE_NAME, which names the resource package.
     */
    public static String PACKAGE_NAME = "";
    /** 来自参数 "Introduction" / "SourceId" / "Other" */
    public static String INTRODUCTION = "";
    public static String SOURCE_ID = "";
    public static String OTHER = "";

    /** 设备信息：Wi-Fi MAC、ANDROID_ID、设备号、手机号、型号、语言；是否模拟器(1 是 0 否) */
    public static String MAC_ADDRESS = "";
    public static String ANDROID_ID = "";
    public static String DEVICE_IMEI = "";
    public static String PHONE_NUMBER = "";
    public static String MODEL = "";
    public static String LANGUAGE = "";
    /**
     * Held as an int, 1 or 0, rather than a boolean.
     */
    public static int IS_SIMULATOR = 0;

    /** 微信小程序支付的 appId / 原始 id，支付时设置 */
    public static String WX_APP_ID;
    /**
     * Unlike the strings above, these two start as null until payment sets them, so check for null
     * before using them.
     */
    public static String WX_ORIGIN_ID;
    /** 客服页面地址 */
    public static String SERVICE_URL = "";
}
