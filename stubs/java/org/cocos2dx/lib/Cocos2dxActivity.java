/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib, not served by any registry).
 * It is not the engine: it only gives GameActivity what it uses. onCreate loads the native
 * libraries through onLoadNativeLibraries() as the engine does, and runOnGLThread runs the task on
 * a thread of its own, where the engine would run it on its GL render thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

    public static final String TAG = "Cocos2dxActivity";

    private HandlerThread mGLThread;
    private Handler mGLHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
    }

    /** The engine loads the game's own library here; this stand-in has none to load. */
    protected void onLoadNativeLibraries() {
        Log.d(TAG, "onLoadNativeLibraries: no game library in this stand-in");
    }

    public void runOnGLThread(Runnable runnable) {
        // The engine queues this on its GLSurfaceView's render thread; the HandlerThread here has
        // no GL context current while tasks run.
        mGLHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGLThread != null) {
            mGLThread.quitSafely();
        }
    }
}
