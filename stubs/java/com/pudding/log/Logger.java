/*
 * Stand-in for the outside library's logger (com.pudding.log, not served by any registry). Each line
 * goes to android.util.Log under one tag while logging is on; PUDApi.initLog switches it on or off.
 */
package com.pudding.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    private static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (enabled) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
