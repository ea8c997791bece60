/*
 * Stand-in for the outside toast library (com.pudding.toast, not served by any registry). show()
 * puts up a real Toast in the style given to init(), on the main thread, replacing the one still
 * showing. Before init() a message is only logged.
 */
package com.pudding.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.pudding.toast.style.ToastBlackStyle;

public class ToastUtils {

    private static Application sApplication;
    private static ToastBlackStyle sStyle;
    private static Toast sToast;
    private static Handler sMainHandler;

    public static void init(Application application, ToastBlackStyle style) {
        sApplication = application;
        sStyle = style;
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(Object object) {
        show(String.valueOf(object));
    }

    public static void show(final CharSequence text) {
        if (sApplication == null) {
            Log.e("ToastUtils", "not initialised, dropped: " + text);
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        sToast.setView(sStyle.createView(text));
        sToast.setGravity(sStyle.getGravity(), 0, 0);
        sToast.show();
    }
}
