/*
 * Static logging helpers that write to the Android log under one fixed tag and stay silent until
 * setLogSwitch(true) is called. The switch is a single static flag shared by every caller and
 * defaults to false. Each message is prefixed with an arrow and wrapped, together with the caller
 * class's simple name, in brackets.
 */
package com.taltevia.photoalbum_camera.util;

import android.util.Log;

import com.ylwl.fixpatch.AntilazyLoad;

public class LogUtil {
    public static final String TAG = "LOG_PHOTO_ALBUM_CAMERA";
    private static boolean mLogSwitch = false;

    public LogUtil() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static void setLogSwitch(boolean logSwitch) {
        mLogSwitch = logSwitch;
    }

    public static void d(Class<?> clazz, String message) {
        if (mLogSwitch) {
            // For example, d(Foo.class, "hi") logs "---->>>>:【Foo】【hi】".
            Log.d(TAG, "---->>>>:【" + clazz.getSimpleName() + "】【" + message + "】");
        }
    }

    public static void i(Class<?> clazz, String message) {
        if (mLogSwitch) {
            Log.i(TAG, "---->>>>:【" + clazz.getSimpleName() + "】【" + message + "】");
        }
    }

    public static void w(Class<?> clazz, String message) {
        if (mLogSwitch) {
            Log.w(TAG, "---->>>>:【" + clazz.getSimpleName() + "】【" + message + "】");
        }
    }

    public static void e(Class<?> clazz, String message) {
        if (mLogSwitch) {
            Log.e(TAG, "---->>>>:【" + clazz.getSimpleName() + "】【" + message + "】");
        }
    }
}
