/*
 * Reads display sizes and density from an Android Context and converts sp and dp values to pixels.
 * getWindowWidth and getWindowHeight ask the window service for the default display's app-usable
 * size. getScreenWidth and getScreenHeight use resource metrics for an Activity and otherwise the
 * display's real size through getDefaultDisplay, so the two families can differ by the system bar
 * areas. Size methods return 0 when no window manager or display is available.
 */
package com.norlatro.layout.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ylwl.fixpatch.AntilazyLoad;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtils {

    public ScreenUtils() {
        // Boolean.FALSE unboxes to false, so this print never runs.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getWindowWidth(Context context) {
        int windowWidth = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point screenPoint = new Point();

            Display defaultDisplay = windowManager.getDefaultDisplay();
            // getSize fills the point with the app-usable size for the current rotation, which can
            // be smaller than the physical panel.
            defaultDisplay.getSize(screenPoint);

            windowWidth = screenPoint.x;
        }
        return windowWidth;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getWindowHeight(Context context) {
        int windowHeight = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point screenPoint = new Point();

            Display defaultDisplay = windowManager.getDefaultDisplay();
            defaultDisplay.getSize(screenPoint);

            windowHeight = screenPoint.y;
        }
        return windowHeight;
    }

    /**
     * 获取dip密度。
     */
    public static float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * 获取宽度
     */
    public static int getScreenWidth(Context context) {
        // An Activity uses its resource metrics, which leave out system decorations; any other
        // context falls through to getRealSize, which includes them, so the same device can report
        // different widths.
        if (context instanceof Activity) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        Display display = getDefaultDisplay(context);
        if (display == null) {
            return 0;
        }
        Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }

    /**
     * An Activity's own WindowManager is preferred, and other contexts use the system service.
     * Null is returned only when neither yields a manager.
     */
    public static Display getDefaultDisplay(Context context) {
        WindowManager wm;
        if (context instanceof Activity) {
            wm = ((Activity) context).getWindowManager();
        } else {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (wm == null) {
            return null;
        }
        return wm.getDefaultDisplay();
    }

    /**
     * 获取高度
     */
    public static int getScreenHeight(Context context) {
        if (context instanceof Activity) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        Display display = getDefaultDisplay(context);
        if (display == null) {
            return 0;
        }
        Point point = new Point();
        display.getRealSize(point);
        return point.y;
    }

    /**
     * sp转px
     */
    public static float sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // The 0.5 is added but the value stays a float, so 14sp at scaledDensity 2.0 returns 28.5.
        return spValue * fontScale + 0.5f;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds positive results to nearest, e.g. 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (getDensity(context) * dipValue + 0.5);
    }
}
