/*
 * Holds the SDK's config key names, mutable static slots for config values, callback type codes,
 * two sets of base URLs, channel config codes, and the folder and file names used for patch, APK,
 * log and crash storage. getDeepApi picks a base URL by comparing ChannelConfig.configType against
 * the channel codes, and picks the scheme inside each branch from a local that is fixed to
 * CONFIG_TYPE_OUT. PACKAGE_NAME, PID and PKEY are written by OUniSDKManager.init at startup, so
 * reading them before init gives their defaults.
 */
package com.dranolix.gamesdk.constants;

import com.dranolix.gamesdk.model.params.OUniScreenType;
import com.ylwl.fixpatch.AntilazyLoad;

import java.io.File;

/**
 * 定义常量
 */
public class OUniConstants {
    /**
     * 配置常量
     */
    // 配置文件参数key

    public static final String GAME_NAME_KEY = "GameName";

    /**
     * Key names used both to look up entries in SDKConfigData and to find overrides in the map
     * passed to OUniSDKManager.init, so one string must serve both sources.
     */
    public static final String GAME_ID_KEY = "GameId";

    public static final String PARAM_KEY = "Param";

    public static final String FULL_SCREEN_KEY = "FullScreen";

    public static final String SWITCH_KEY = "Switch";

    public static final String SCREEN_TYPE_KEY = "ScreenType";

    public static final String APPVERSION_KEY = "AppVersion";

    public static final String PID_KEY = "Pid";

    public static final String PKEY_KEY = "PKey";

    public static final String DEEP_CHANNEL_KEY = "DeepChannel";

    public static final String NEXT_CHANNEL_KEY = "ChannelKey";
    public static final String DEBUG_KEY = "Debug";
    /**
     * 配置文件参数值
     */

    public static String GAME_NAME;

    /**
     * Value slots for the keys above. GAME_NAME and GAME_ID start as null, while SCREEN_TYPE,
     * FULL_SCREEN and PARAM start with defaults that can be used as they are.
     */
    public static String GAME_ID;

    /**
     * Defaults to OUniScreenType.SCREEN_LAND, the same value OUniSDKManager.getScreenType falls
     * back to.
     */
    public static int SCREEN_TYPE = OUniScreenType.SCREEN_LAND; //屏幕显示类型

    public static boolean FULL_SCREEN = true; // 是否沉浸式显示

    public static String PARAM = ""; // 自定义参数值

    /**
     * Filled by OUniSDKManager.initConStantsData from the loaded config. PKEY holds the result of
     * CodecUtils.decode, or an empty string when decoding throws.
     */
    public static String PID;

    public static String PKEY;

    public static String DEEP_CHANNEL;

    public static String NEXT_CHANNEL;

    /**
     * Starts as the four-letter text "null", not a null reference. initConStantsData also writes
     * this text when it is given no context.
     */
    public static String PACKAGE_NAME = "null";//apk包名

    /**
     * 回调类型
     */

    public static final int TYPE_AUTH = 1; // 认证回调

    /**
     * Callback type codes run from 1 to 6 without gaps, with TYPE_AUTH above as 1.
     */
    public static final int TYPE_LOGIN = 2; // 第三方认证回调

    public static final int TYPE_PAY = 3; // 支付回调

    public static final int TYPE_GET_INFO = 4; // 获取信息

    public static final int TYPE_APPLIFE = 5; // 生命周期

    public static final int TYPE_OTHER = 6; // 其他

    public static final String SOURCE_ID_KEY = "SourceId";
    public static final String INTRODUCTION_KEY = "Introduction";
    public static final String OTHER_KEY = "Other";

    public static String SOURCE_ID;

    public static String INTRODUCTION;

    public static String OTHER;

    public static String APPVERSION;
    /**
     * 请求url基地一
     */
    public static final String BASE_URL_DLDEPPSDK_IN = "http://api.host-c.example/";
    /**
     * Plain-http base URLs, one per channel, each with an https twin of the same host below.
     * getDeepApi returns an _IN value only when its scheme local equals CONFIG_TYPE_IN.
     */
    public static final String BASE_URL_DEEPSDK_IN = "http://api.host-b.example/";
    public static final String BASE_URL_HXOSDEPPSDK_IN = "http://api.host-d.example/";
    public static final String BASE_URL_HXDEPPSDK_IN = "http://api.host-h.example/";
    public static final String BASE_URL_TMDEPPSDK_IN = "http://api.host-g.example/";
    public static final String BASE_URL_116DEPPSDK_IN = "http://api.host-f.example/";
    public static final String BASE_URL_XZDEPPSDK_IN = "http://api.host-e.example/";
    public static final String BASE_URL_YLDEPPSDK_IN = "http://api.host-a.example/";
    public static final String BASE_URL_QQDEPPSDK_IN = "http://api.host-j.example/";
    public static final String BASE_URL_QPDEPPSDK_IN = "http://api.host-i.example/";
    /**
     * 请求url基地二
     */
    public static final String BASE_URL_DLDEPPSDK_OUT = "https://api.host-c.example/";
    public static final String BASE_URL_DEEPSDK_OUT = "https://api.host-b.example/";
    public static final String BASE_URL_HXOSDEPPSDK_OUT = "https://api.host-d.example/";
    public static final String BASE_URL_XZDEPPSDK_OUT = "https://api.host-e.example/";
    public static final String BASE_URL_HXDEPPSDK_OUT = "https://api.host-h.example/";
    public static final String BASE_URL_TMDEPPSDK_OUT = "https://api.host-g.example/";
    public static final String BASE_URL_116DEPPSDK_OUT = "https://api.host-f.example/";
    public static final String BASE_URL_YLDEPPSDK_OUT = "https://api.host-a.example/";
    public static final String BASE_URL_QQDEPPSDK_OUT = "https://api.host-j.example/";
    public static final String BASE_URL_QPDEPPSDK_OUT = "https://api.host-i.example/";

    // 请求地址类型：https / http
    public static final int CONFIG_TYPE_OUT = 1;
    /**
     * Scheme selectors are compared only against getDeepApi's local outType: 1 selects the https
     * set and 2 the http set. Their values overlap with the channel codes below, but the two
     * groups are compared against different variables, so the overlap never mixes them.
     */
    public static final int CONFIG_TYPE_IN = 2;

    /**
     * 渠道配置类型
     */
    public static final int CONFIG_TYPE_DLJH = 3;
    /**
     * Channel codes are matched against ChannelConfig.configType in getDeepApi, and each value
     * from 1 to 10 is used once. Any other value, such as 0, falls to the final else and gets the
     * same host as CONFIG_TYPE_HXJH.
     */
    public static final int CONFIG_TYPE_ZZYD = 2;
    public static final int CONFIG_TYPE_HXOS = 4;
    public static final int CONFIG_TYPE_XZJH = 5;
    public static final int CONFIG_TYPE_HXJH = 8;
    public static final int CONFIG_TYPE_YLJH = 1;
    public static final int CONFIG_TYPE_TMJH = 7;
    public static final int CONFIG_TYPE_116JH = 6;
    public static final int CONFIG_TYPE_QQ = 10;
    public static final int CONFIG_TYPE_QP = 9;

    //---------------------------------------------------------------------------
    /**
     * 配置文件第一个目录
     */
    public static String YD_FOLDER_PATH = "OUniApi";

    /**
     * 配置文件第二个目录
     */
    public static String YD_FIX_PATH = "OUniFixPatch";

    /**
     * 配置文件第二个目录
     */
    public static String YD_APK_PATH = "OUniApkTemp";

    /**
     * 修复文件路径tag
     */
    public static String YD_FIX_DIR = YD_FOLDER_PATH + File.separator + YD_FIX_PATH;

    /**
     * APK下载路径tag
     */
    public static String YD_APKDOWNLOAD_DIR = YD_FOLDER_PATH + File.separator + YD_APK_PATH;

    /**
     * 修复包名
     */
    public static String YD_FIX_ZIP_NAME = "OUniFixPackage.zip";

    /**
     * 资源文件包名
     */
    public static String YD_RES_NAME = "OUniResApk.apk";

    /**
     * 修复补丁文件tag
     */
    public static String YD_FIX_NAME = "OUniFixPatch.apk";

    /**
     * 日志路径tag
     */
    public static String YD_LOG_PATH = "Log";

    /**
     * 崩溃路径tag
     */
    public static String YD_CRASH_PATH = "Crash";

    /**
     * Endpoint paths are meant to be appended to a base URL that already ends in a slash, so they
     * carry no leading slash. V1 and V2 differ only in the capital A of the first segment.
     */
    public final static String ENFORCE_URL_V1 = "api/checkUpdata";
    public final static String HOT_FIX_URL_V1 = "api/hotUpdata";
    public final static String ENFORCE_URL_V2 = "Api/checkUpdata";
    public final static String HOT_FIX_URL_V2 = "Api/hotUpdata";

    /**
     * The print never runs, because Boolean.FALSE unboxes to false. The statement only keeps a
     * reference to AntilazyLoad in this class.
     */
    public OUniConstants() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Returns the base URL for the current channel. Trace with configType 5: the XZJH branch runs,
     * switch(1) matches no case label, and the default checks 1 == CONFIG_TYPE_IN, which is false,
     * so it returns BASE_URL_XZDEPPSDK_OUT.
     */
    public static String getDeepApi() {
        String baseUrl = BASE_URL_DLDEPPSDK_OUT;
        // outType is fixed at CONFIG_TYPE_OUT (1). Every branch therefore ends on its https _OUT
        // URL, whether through a matching case or through the default's ternary.
        int outType = CONFIG_TYPE_OUT;
        // Channel 1 is the one branch whose case label equals outType, so its first case is taken
        // directly.
        if (ChannelConfig.configType == CONFIG_TYPE_YLJH) {
            switch (outType) {
                case CONFIG_TYPE_OUT:
                    baseUrl = BASE_URL_YLDEPPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_YLDEPPSDK_IN : BASE_URL_YLDEPPSDK_OUT;
                    break;
            }
        } else if (ChannelConfig.configType == CONFIG_TYPE_DLJH) {
            switch (outType) {
                // This label is 3 while outType is 1, so the default runs instead. It still yields
                // the https DL URL, because outType is not CONFIG_TYPE_IN.
                case CONFIG_TYPE_DLJH:
                    baseUrl = BASE_URL_DLDEPPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_DLDEPPSDK_IN : BASE_URL_DLDEPPSDK_OUT;
                    break;
            }
        } else if (ChannelConfig.configType == CONFIG_TYPE_ZZYD) {
            switch (outType) {
                case CONFIG_TYPE_OUT:
                    baseUrl = BASE_URL_DEEPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_DEEPSDK_IN : BASE_URL_DEEPSDK_OUT;
                    break;
            }
        } else if (ChannelConfig.configType == CONFIG_TYPE_XZJH) {
            switch (outType) {
                case CONFIG_TYPE_DLJH:
                    baseUrl = BASE_URL_XZDEPPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_XZDEPPSDK_IN : BASE_URL_XZDEPPSDK_OUT;
                    break;
            }
        } else if (ChannelConfig.configType == CONFIG_TYPE_116JH) {
            switch (outType) {
                case CONFIG_TYPE_DLJH:
                    baseUrl = BASE_URL_116DEPPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_116DEPPSDK_IN : BASE_URL_116DEPPSDK_OUT;
                    break;
            }
        } else if (ChannelConfig.configType == CONFIG_TYPE_TMJH) {
            switch (outType) {
                case CONFIG_TYPE_DLJH:
                    baseUrl = BASE_URL_TMDEPPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_TMDEPPSDK_IN : BASE_URL_TMDEPPSDK_OUT;
                    break;
            }
        } else if (ChannelConfig.configType == CONFIG_TYPE_HXOS) {
            switch (outType) {
                case CONFIG_TYPE_DLJH:
                    baseUrl = BASE_URL_HXOSDEPPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_HXOSDEPPSDK_IN : BASE_URL_HXOSDEPPSDK_OUT;
                    break;
            }
        } else if (ChannelConfig.configType == CONFIG_TYPE_QQ) {
            switch (outType) {
                case CONFIG_TYPE_DLJH:
                    baseUrl = BASE_URL_QQDEPPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_QQDEPPSDK_IN : BASE_URL_QQDEPPSDK_OUT;
                    break;
            }
        } else if (ChannelConfig.configType == CONFIG_TYPE_QP) {
            switch (outType) {
                case CONFIG_TYPE_DLJH:
                    baseUrl = BASE_URL_QPDEPPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_QPDEPPSDK_IN : BASE_URL_QPDEPPSDK_OUT;
                    break;
            }
        } else {
            switch (outType) {
                // Reached for configType 8 and for every unlisted code. With outType 1, this label
                // (8) does not match, and the default returns the https HX URL.
                case CONFIG_TYPE_HXJH:

                    baseUrl = BASE_URL_HXDEPPSDK_OUT;
                    break;
                default:
                    baseUrl = outType == CONFIG_TYPE_IN ? BASE_URL_HXDEPPSDK_IN : BASE_URL_HXDEPPSDK_OUT;
                    break;
            }
        }
        // The initial value set at the top is always replaced by one of the branches, since every
        // switch assigns in its default.
        return baseUrl;
    }
}
