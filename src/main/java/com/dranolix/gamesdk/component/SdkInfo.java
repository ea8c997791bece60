/*
 * A lazily created singleton that reports two fixed strings, the SDK version and the fix version.
 * Its init does nothing, and getInstance is synchronized, so all callers share one instance.
 */
package com.dranolix.gamesdk.component;

/**
 * SDK版本信息，热修复检查时上报
 */
public class SdkInfo {

    private static final String SDK_VERSION = "1.0";
    // 未打过补丁时为 "0"
    private static final String FIX_SDK_VERSION = "0";

    private static SdkInfo instance;

    public static synchronized SdkInfo getInstance() {
        if (instance == null) {
            instance = new SdkInfo();
        }
        return instance;
    }

    public void init() {
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getFixSDKVersion() {
        return FIX_SDK_VERSION;
    }
}
