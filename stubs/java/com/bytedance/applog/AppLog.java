/*
 * Stand-in for the ad-attribution SDK (com.bytedance.applog, an outside ad service that is not
 * rebuilt). It sends nothing: each call is recorded as a line in android.util.Log under the tag
 * "AppLog", and handed to the logger of the InitConfig once init has been called.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {

    private static InitConfig sConfig;

    public static void init(Context context, InitConfig config) {
        sConfig = config;
        record("init " + config);
    }

    /**
     * The id is only logged and not kept, while the real SDK attaches it to the events sent after
     * this call.
     */
    public static void setUserUniqueID(String userUniqueId) {
        record("setUserUniqueID " + userUniqueId);
    }

    public static void onResume(Activity activity) {
        record("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        record("onPause " + activity.getClass().getName());
    }

    static void record(String line) {
        Log.i("AppLog", line);
        if (sConfig != null && sConfig.logger != null) {
            sConfig.logger.log(line, null);
        }
    }
}
