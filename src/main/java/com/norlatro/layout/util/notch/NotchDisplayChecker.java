/*
 * Reports a notch on Android 10 and later by asking the default display for its cutout, which
 * works without an attached window. A missing WindowManager, display or cutout makes it return
 * false, as does a cutout without bounding rects.
 */
package com.norlatro.layout.util.notch;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

/**
 * Android 10 起从 Display 取刘海（窗口尚未附着时也可用）。
 */
public class NotchDisplayChecker {

    public static boolean hasNotch(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        DisplayCutout cutout = display == null ? null : display.getCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
