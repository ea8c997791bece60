/*
 * Wraps Android system services and build fields. It covers showing and hiding the keyboard,
 * device identifiers (MAC, phone number, Android ID and a device id with fallback), mapping the
 * system locale to a language code, and checking process state. All methods are static and share
 * no state. Several return a default value instead of throwing when a service, interface or
 * permission is unavailable.
 */
package com.norlatro.layout.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pudding.log.Logger;
import com.pudding.phone.DeviceUtil;
import com.ylwl.fixpatch.AntilazyLoad;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 系统工具类
 */
public class SystemUtils {

    public SystemUtils() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }

        // Focus is requested first so that the implicit show request applies to this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * MAC地址
     */
    public static String getMacAddress(Context context) {
        // This default is returned when there is no interface named wlan0 or enumeration throws.
        // When wlan0 exists but reports no hardware address, an empty string is returned instead.
        String mask = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(java.net.NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = intf.getHardwareAddress();
                    if (null == mac) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte bytemac : mac) {
                        // Each signed byte prints as two upper-case hex digits, e.g. -1 gives
                        // "FF", so {0x1A, -1} builds "1A:FF:". The trailing colon is then removed
                        // below.
                        buf.append(String.format("%02X:", bytemac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    mask = buf.toString();
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return mask;
    }

    /**
     * 获取电话号码
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        try {
            // Without phone permission getLine1Number throws SecurityException, which is logged,
            // and the empty string is returned.
            phoneNumber = telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * 获取活动
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // ContextWrapper chains are unwrapped through getBaseContext until an Activity
            // appears. Application and service contexts end at a non-wrapper base and give null.
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * 获取设备ID
     */
    public static String getAndroidId(Context c) {
        return Settings.System.getString(c.getContentResolver(), "android_id");
    }

    /**
     * 系统语言判断
     */
    public static String getSystemLanguage(Context context) {
        String language;
        String country;
        Locale locale = null;
        // A null context uses the JVM default locale. Otherwise API 24+ takes the first LocaleList
        // entry, after logging every entry, and older versions read the configuration locale.
        if (context == null) {
            // 如果传入的context为空,就取默认的Locale对象
            locale = java.util.Locale.getDefault();
            language = java.util.Locale.getDefault().getLanguage();
            country = java.util.Locale.getDefault().getCountry();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList locales = LocaleList.getDefault();
                for (int i = 0; i < locales.size(); i++) {
                    Locale locale1 = locales.get(i);
                    Logger.i("系统语言列表：language=" + locale1.getLanguage() + "&country=" + locale1.getCountry());
                }
                locale = locales.get(0);
                language = locales.get(0).getLanguage();
                country = locales.get(0).getCountry();
            } else {
                locale = context.getResources().getConfiguration().locale;
                language = context.getResources().getConfiguration().locale.getLanguage();
                country = context.getResources().getConfiguration().locale.getCountry();
            }
        }

        // An empty language or country returns "zh" before any mapping, so a locale with language
        // "en" but no country also yields "zh".
        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(country)) {
            // 如果解析到空字符串了，按中文处理
            return "zh";
        }
        Logger.i("系统语言情况：language=" + language + "&context=" + context);
        // Chinese is decided by script tag first: "zh-Hans-CN" gives "zh" and "zh-Hant-TW" gives
        // "zh-TW". Without a script tag, country CN or SG gives "zh" and any other country gives
        // "zh-TW". English maps to "en", Korean to "ko_KR", and every other language to "zh".
        if ("zh".equals(language.toLowerCase())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (locale.toLanguageTag().contains("zh-Hans")) {
                    return "zh";//简体中文
                } else if (locale.toLanguageTag().contains("zh-Hant")) {
                    return "zh-TW";//繁体中文
                }
            }
            // && binds tighter than ||, so the SG test stands on its own; country is already known
            // non-empty here, so the result is the same.
            if (!TextUtils.isEmpty(country) && "CN".equals(country.toUpperCase()) || "SG".equals(country.toUpperCase())) {
                return "zh";//简体中文
            }
            return "zh-TW";//繁体中文
        } else if ("en".equals(language.toLowerCase())) {
            return "en";//英文
        } else if ("ko".equals(language.toLowerCase())) {
            return "ko_KR";//韩文
        }
        // 默认中文
        return "zh";
    }


    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            try {
                // Any exception from the service lookup or the hide call is swallowed, so calling
                // this while the view is detached does not throw.
                InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 判断sdcard是否存在
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * device model name
     */
    public static String getDeviceModel() {
        // Leading and trailing whitespace is removed from the model name.
        return android.os.Build.MODEL.trim();
    }

    /**
     * device api level
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean isHoneycombOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 获取通讯设备id
     */
    public static String getIMEI(Context context) {
        String id;
        try {
            // If DeviceUtil throws any Exception, the Android ID is used instead; a normal return
            // is passed through unchecked.
            id = DeviceUtil.getUniqueDeviceId(context);
        } catch (Exception generalException) {
            // 退回使用android_id
            id = getAndroidId(context);
        }
        return id;
    }

    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            // Without an ActivityManager the app is reported as in the background.
            return true;
        }
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The app counts as foreground only when a process at IMPORTANCE_FOREGROUND lists this
            // package in pkgList. Every other importance level counts as background.
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : appProcess.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * @param processName 进程名
     */
    public static boolean isAppProcessRunning(Context context, String processName) {
        //获取ActivityManager
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //get a list of running processes
        List<ActivityManager.RunningAppProcessInfo> lists = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
            // The process name must match exactly, case included, against every running process
            // the system reports to this caller.
            if (appProcess.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }
}
