/*
 * Checks for a notch through the system string resource config_mainBuiltInDisplayCutout. There is
 * a notch only if the resource exists and holds non-blank text.
 */
package com.norlatro.layout.util.notch;

import android.content.Context;
import android.content.res.Resources;

/**
 * Android 9 之前厂商系统的刘海：系统资源 config_mainBuiltInDisplayCutout 是否给出了形状。
 */
public class NotchScreenChecker {

    public static boolean hasNotch(Context context) {
        // getIdentifier returns 0 when the resource is absent, hence the id > 0 test.
        int id = Resources.getSystem().getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id > 0 && !Resources.getSystem().getString(id).trim().isEmpty();
    }
}
