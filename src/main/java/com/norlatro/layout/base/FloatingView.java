/*
 * Base for a draggable view that is placed in a window through WindowManager. The subclass
 * supplies its content through onCreateView, and setParams must be called before any drag, because
 * moves write into mParams. The constructor records the horizontal notch inset from the activity's
 * decor view, the orientation and whether the device has a notch. The touch handling uses these to
 * turn raw screen coordinates into window coordinates. A touch that ends under 40 px from where it
 * began on both axes counts as a click; otherwise doChildHandleUp runs, and doOnTouchUp runs in
 * both cases.
 */
package com.norlatro.layout.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pudding.log.Logger;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.util.ScreenUtils;
import com.norlatro.layout.util.notch.NotchCutoutChecker;
import com.norlatro.layout.util.notch.NotchDisplayChecker;
import com.norlatro.layout.util.notch.NotchScreenChecker;

import java.lang.reflect.Field;

public abstract class FloatingView extends RelativeLayout {
    protected View.OnClickListener onClickListener;
    /**
     * Shared by all instances and read on first use. It stays 0 if the lookup fails, and then the
     * lookup is tried again on the next call.
     */
    protected static int statusBarHeight;
    private boolean isPortraitScreen = true;
    private boolean isNotchPhone = false;
    protected WindowManager windowManager;

    protected WindowManager.LayoutParams mParams;
    /**
     * 记录手指在View中的X值
     */
    protected float xInView;

    /**
     * 记录手指在View中的Y值
     */
    protected float yInView;

    /**
     * 记录手指按下时在屏幕中的X值
     */
    protected float xDownInScreen;

    /**
     * 记录手指按下时在屏幕中的Y值
     */
    protected float yDownInScreen;
    /**
     * 记录手指当前在屏幕中的X值
     */
    protected float xInScreen;

    /**
     * 记录手指当前在屏幕中的Y值
     */
    protected float yInScreen;


    protected Context mContext;
    /**
     * The view is built on the application context, while this keeps the passed context, which
     * must be an Activity for the notch inset and the screen checks.
     */
    protected Context mBaseContext;

    /**
     * 刘海屏幕宽度值
     */
    protected int mNotchLocationX;

    public FloatingView(Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mBaseContext = context;
        windowManager = (WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE);
        // The content is added before onAfterView, so that hook can already reach the subclass
        // views.
        addView(onCreateView());
        try {
            // A context that is not an Activity makes the cast throw, and the catch then sets the
            // inset to 0. Otherwise the inset is the on-screen left edge of the decor view's first
            // child, for example 80 when a cutout shifts landscape content to the right.
            ViewGroup decorView = (ViewGroup) ((Activity) mBaseContext).getWindow().getDecorView();
            View childAt = decorView.getChildAt(0);
            int[] location = new int[2];
            childAt.getLocationOnScreen(location);
            mNotchLocationX = location[0];
        } catch (Exception e) {
            Logger.w("计算刘海屏高度失败：" + e.getMessage());
            mNotchLocationX = 0;
        }
        onAfterView();


        // Landscape when the window is wider than it is tall; a square window counts as portrait.
        if (ScreenUtils.getWindowWidth(mBaseContext) > ScreenUtils.getWindowHeight(mBaseContext)) {
            isPortraitScreen = false;//land
        } else {
            isPortraitScreen = true;//port
        }
        // The device counts as notched if any one of the three checkers reports a notch.
        if (NotchScreenChecker.hasNotch(mBaseContext) || NotchDisplayChecker.hasNotch(mBaseContext) || NotchCutoutChecker.hasNotch(mBaseContext)) {
            isNotchPhone = true;
        } else {
            isNotchPhone = false;
        }

    }

    public void onAfterView() {

    }

    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // Looks up the framework's status_bar_height resource id by reflection and
                // converts it to pixels with this view's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    @SuppressLint("NewApi")
    private float getXInScreen(float x) {
        // Only in landscape, subtracts the notch inset when the result stays positive: x 500 with
        // an inset of 80 gives 420, while x 50 stays 50.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND && x - mNotchLocationX > 0) {
            return x - mNotchLocationX;
        } else {
            return x;
        }
    }

    @SuppressLint("NewApi")
    private float getYInScreen(MotionEvent event) {
        // In full screen, the status bar height is subtracted only in portrait on a notched
        // device. Outside full screen it is always subtracted: a raw y of 300 with a 60 px status
        // bar gives 240.
        if (BaseConfig.IS_FULL_SCREEN) {

            if (isPortraitScreen) {
                if (isNotchPhone) {
                    return event.getRawY() - getStatusBarHeight();
                } else {
                    return event.getRawY();
                }
            } else {
                return event.getRawY();
            }

        } else {
            return event.getRawY() - getStatusBarHeight();
        }
    }

    public abstract View onCreateView();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = getYInScreen(event);
                xInScreen = event.getRawX();
                yInScreen = getYInScreen(event);
                doChildHandleDown();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = getYInScreen(event);
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // Both distances compare the down point with the last move point; with no move
                // event in between they are equal, so the touch counts as a click.
                if (Math.abs(xDownInScreen - xInScreen) < 40 && Math.abs(yDownInScreen - yInScreen) < 40) {
                    if (onClickListener != null)
                        onClickListener.onClick(this);
                } else {
                    doChildHandleUp();
                }
                doOnTouchUp();
                break;
        }

        // Returning true for every event keeps the move and up events coming after the down.
        return true;
    }

    protected void doChildHandleDown() {

    }

    public void doChildHandleUp() {
    }

    public void doOnTouchUp() {

    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }


    protected void updateViewPosition() {
        // START|TOP gravity makes x and y offsets from the top-left corner, and subtracting the
        // grab point keeps the finger on the same spot of the view. A finger at screen x 420, held
        // 30 px into the view, gives x 390.
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.x = (int) (getXInScreen(xInScreen) - xInView);
        mParams.y = (int) (yInScreen - yInView);


        // updateViewLayout needs a view that is attached to a window, so until the view has a
        // parent the new position is only stored in mParams.
        if (getParent() != null) {
            windowManager.updateViewLayout(this, mParams);
        }
    }

    protected void updateViewPositionX(int x) {
        mParams.x = x;


        if (getParent() != null) {
            windowManager.updateViewLayout(this, mParams);
        }
    }

    protected void updateViewPositionY(int y) {
        mParams.y = y;


        if (getParent() != null) {
            windowManager.updateViewLayout(this, mParams);
        }
    }
}
