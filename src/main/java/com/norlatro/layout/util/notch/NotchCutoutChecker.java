/*
 * Reports a notch on Android 9 and later from the window insets of an Activity's decor view. It
 * returns false for a non-Activity context or before the view has insets, so it only gives a real
 * answer once the window is attached.
 */
package com.norlatro.layout.util.notch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Android 9 起的系统刘海接口：窗口已附着时看 DisplayCutout。
 */
public class NotchCutoutChecker {

    public static boolean hasNotch(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return false;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        // A cutout with no bounding rects still counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
