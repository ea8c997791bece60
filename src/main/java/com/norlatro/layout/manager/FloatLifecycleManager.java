/*
 * Decides whether the floating ball may be shown, and adds it to or removes it from an overlay
 * window. showFloatView sets status to 1 and shows the ball. Every other hook either calls
 * hideFloat or goes through showFloat, which shows the ball only when status is 1 and the activity
 * is still alive. show builds the window layout params once and reuses them, but creates a new
 * FloatBallView each time. hideFloat removes the view and drops the reference, so the next show
 * starts from scratch.
 */
package com.norlatro.layout.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.pudding.log.Logger;
import com.norlatro.layout.base.FloatBallView;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.util.ScreenUtils;

/**
 * Shows and hides the floating ball. A login allows it (showFloatView), a logout forbids it again
 * (setStatus(-1)); in between it is taken off the screen while an SDK page or dialog covers the
 * game or the game goes to the background, and put back when the game is in front again. The ini
 * key CloseFloatView (BaseConfig.IS_CLOSE_FLOAT_VIEW) turns the ball off altogether.
 */
public class FloatLifecycleManager {
    /**
     * Created lazily by the synchronized getInstance, so there is only one per process.
     */
    private static FloatLifecycleManager instance;

    /**
     * 1 once a login has shown the ball; -1 after logout. Only 1 lets showFloat bring it back.
     */
    private int status = -1;
    /**
     * Set in show, and set back to null by hideFloat or by a failed add. A non-null view whose
     * parent is set means the ball is on screen now.
     */
    private FloatBallView ballView;
    /**
     * Kept across hide and show, so the ball comes back where it was dragged to.
     */
    private WindowManager.LayoutParams params;

    private FloatLifecycleManager() {
    }

    public static synchronized FloatLifecycleManager getInstance() {
        if (instance == null) {
            instance = new FloatLifecycleManager();
        }
        return instance;
    }

    /**
     * Any int is accepted, but only 1 is ever tested, so any other value blocks showFloat until
     * showFloatView sets status to 1 again.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * After a login: allows the ball and shows it.
     */
    public void showFloatView(Context context) {
        status = 1;
        show(context);
    }

    /**
     * The game is in front again (onResume, the last SDK page closed, a payment ended).
     */
    public void showFloat(Activity activity) {
        // Example: after logout status is -1, so a later onResume calls this method and nothing
        // appears until the next login.
        if (status == 1 && activity != null && !activity.isFinishing()) {
            show(activity);
        }
    }

    public void hideFloat() {
        // A view with no parent is not attached, and removing it from the window manager would
        // throw. The parent check skips that case.
        if (ballView != null && ballView.getParent() != null) {
            try {
                ((WindowManager) ballView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(ballView);
            } catch (Exception e) {
                Logger.e("hide float ball: " + e.getMessage());
            }
        }
        // Cleared even when the removal threw, so the next show builds a new view instead of
        // reusing one in an unknown state.
        ballView = null;
    }

    /**
     * An SDK activity (panel, pay centre, web pay) opens over the game.
     */
    public void onActivityCreate() {
        hideFloat();
    }

    /**
     * The last SDK activity has closed: the ball goes back onto the game's activity.
     */
    public void onAllActivitiesDestroyed(Activity loginActivity) {
        // loginActivity may be null. In that case showFloat returns without showing anything.
        showFloat(loginActivity);
    }

    public void onDialogAttached() {
        hideFloat();
    }

    /**
     * Home or recents: the ball lives in an overlay window, which would stay over other apps.
     */
    public void onSystemKeyPressed() {
        hideFloat();
    }

    public void onPayExit(Context context) {
        // A context that is not an Activity is ignored, so the ball stays hidden until some later
        // showFloat call.
        if (context instanceof Activity) {
            showFloat((Activity) context);
        }
    }

    /**
     * The panel is in front.
     */
    public void notifyResume() {
        hideFloat();
    }

    private void show(Context context) {
        // Returns early when a ball is already attached, so repeated resume hooks never add a
        // second overlay window.
        if (BaseConfig.IS_CLOSE_FLOAT_VIEW || context == null || (ballView != null && ballView.getParent() != null)) {
            return;
        }
        if (params == null) {
            params = new WindowManager.LayoutParams();
            // Android O (API 26) and later refuse TYPE_PHONE for app overlays and require
            // TYPE_APPLICATION_OVERLAY, hence the version switch.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_FOCUSABLE leaves key input with the game. FLAG_NOT_TOUCH_MODAL passes
            // touches outside the ball to the windows below.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = 0;
            // The first placement is the left edge, one third of the way down. Example: a window
            // height of 1080 gives y = 360. This runs only once, because params survives
            // hideFloat.
            params.y = ScreenUtils.getWindowHeight(context) / 3;
        }
        try {
            ballView = new FloatBallView(context);
            // The view and the window manager get the same params object that persists across
            // shows.
            ballView.setParams(params);
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(ballView, params);
        } catch (Exception e) {
            // Without the overlay permission the window is refused; the game goes on without the ball.
            Logger.e("show float ball: " + e.getMessage());
            // Reset so that the parent checks in show and hideFloat treat the ball as absent.
            ballView = null;
        }
    }
}
