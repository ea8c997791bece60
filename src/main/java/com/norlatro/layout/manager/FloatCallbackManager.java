/*
 * Holds the callback slots that the panel activity and the pages inside it share, in one
 * process-wide instance created on first use. A page stores its listener through a setter, and the
 * activity reads the slot when the matching event arrives. Every setter simply overwrites its
 * slot: the last registration wins, and passing null empties the slot. The fields are plain
 * references with no locking, so set and read them from the same thread.
 */
package com.norlatro.layout.manager;

import android.content.Intent;

import com.norlatro.layout.callback.InputListener;
import com.norlatro.layout.callback.PointVisibilityCallBack;
import com.norlatro.layout.callback.WebPicSelectCallBack;

/**
 * Callbacks shared between the panel activity (Float$TransPluginActivity) and its pages: red
 * dots, the text input bar and activity results. The "child" slots belong to a page pushed inside
 * a tab; the activity asks them first. The activity clears the slots when it is destroyed.
 */
public class FloatCallbackManager {
    /**
     * Created lazily by getInstance. That method is synchronized, so two threads calling it at
     * once still get the same object.
     */
    private static FloatCallbackManager instance;

    /**
     * Top-level red-dot slot. A page pushed inside a tab uses the child slot next to it instead,
     * so this one is not overwritten.
     */
    private PointVisibilityCallBack pointVisibilityCallBack;
    private PointVisibilityCallBack childPointVisibilityCallBack;
    /**
     * Top-level input slot. It has a separate child twin so that a pushed page and its tab can
     * each keep a listener without replacing the other's.
     */
    private InputListener inputListener;
    private InputListener childInputListener;
    private WebPicSelectCallBack webPicSelectCallBack;
    private ActivityResultHandler activityResultHandler;
    private ActivityResultHandler childActivityResultHandler;

    /**
     * Receives the panel activity's onActivityResult, for pages and dialogs that started an
     * activity from it.
     */
    public interface ActivityResultHandler {
        /**
         * requestCode and resultCode are the values the panel activity received in
         * Activity.onActivityResult. data can be null when the started activity returned no
         * intent.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private FloatCallbackManager() {
    }

    public static synchronized FloatCallbackManager getInstance() {
        if (instance == null) {
            instance = new FloatCallbackManager();
        }
        return instance;
    }

    public PointVisibilityCallBack getPointVisibilityCallBack() {
        return pointVisibilityCallBack;
    }

    public void setPointVisibilityCallBack(PointVisibilityCallBack pointVisibilityCallBack) {
        this.pointVisibilityCallBack = pointVisibilityCallBack;
    }

    public void setChildPointVisibilityCallBack(PointVisibilityCallBack childPointVisibilityCallBack) {
        this.childPointVisibilityCallBack = childPointVisibilityCallBack;
    }

    public InputListener getInputListener() {
        return inputListener;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public InputListener getChildInputListener() {
        return childInputListener;
    }

    public void setChildInputListener(InputListener childInputListener) {
        this.childInputListener = childInputListener;
    }

    public void setWebPicSelectCallBack(WebPicSelectCallBack webPicSelectCallBack) {
        this.webPicSelectCallBack = webPicSelectCallBack;
    }

    public ActivityResultHandler getActivityResultHandler() {
        return activityResultHandler;
    }

    /**
     * Returns null until setChildActivityResultHandler has run, so callers must check before
     * invoking it.
     */
    public ActivityResultHandler getChildActivityResultHandler() {
        return childActivityResultHandler;
    }

    public void setChildActivityResultHandler(ActivityResultHandler childActivityResultHandler) {
        this.childActivityResultHandler = childActivityResultHandler;
    }
}
