/*
 * Stand-in for the outside library's entry point (com.pudding, not served by any registry). The real
 * one loads the SDK's resources from a separate APK; here ReflectResource resolves names in the app's
 * own resources, so initResLoader has nothing to load. initLog switches Logger, isSimulator looks
 * at the build properties, and getChannelInfo reads the channel values from the application's
 * manifest meta-data.
 */
package com.pudding;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pudding.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class PUDApi {

    private static final String[] CHANNEL_KEYS = {"ylsdk_introduction", "ylsdk_sourceid", "ylsdk_other"};

    /** The real loader loads the resource APK here; ReflectResource reads the app's own resources. */
    public static void initResLoader(Context context, String resApkPath, String resPackageName, String md5,
                                     boolean flag, String resDirPath, String nativeLibDirPath) {
    }

    /** The project passes false for the first flag; the second switches Logger on or off. */
    public static void initLog(Application application, boolean flag, boolean enabled) {
        Logger.setEnabled(enabled);
    }

    public static boolean isSimulator(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.equals("goldfish") || hardware.equals("ranchu")
                || String.valueOf(Build.PRODUCT).contains("sdk");
    }

    /** The channel values present in the application's meta-data (absent keys are left out). */
    public static Map<String, String> getChannelInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                for (String key : CHANNEL_KEYS) {
                    Object value = metaData.get(key);
                    if (value != null) {
                        info.put(key, String.valueOf(value));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
}
