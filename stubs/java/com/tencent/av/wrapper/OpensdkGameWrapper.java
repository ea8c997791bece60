/*
 * Stand-in for the voice SDK's game wrapper (com.tencent.av.wrapper, not served by any registry).
 * The real one loads the voice engine's native library and sets it up; this one only records the
 * two steps so that the game's start runs through them.
 */
package com.tencent.av.wrapper;

import android.app.Activity;
import android.util.Log;

public class OpensdkGameWrapper {

    private static final String TAG = "OpensdkGameWrapper";
    private static boolean sLibraryLoaded;

    private final Activity mActivity;
    private boolean mInited;

    public static void loadSdkLibrary() {
        sLibraryLoaded = true;
        Log.d(TAG, "loadSdkLibrary: no native voice engine in this stand-in");
    }

    public OpensdkGameWrapper(Activity activity) {
        mActivity = activity;
    }

    public void initOpensdk() {
        mInited = sLibraryLoaded && mActivity != null;
        Log.d(TAG, "initOpensdk: " + mInited);
    }
}
