/*
 * Resizes a view with RelativeLayout.LayoutParams so it fits the window's visible area while the
 * soft keyboard is open. addLayoutListener registers a global-layout callback that compares the
 * visible frame height with the root view's height on each layout pass. removeLayoutListener
 * unregisters that same listener instance. previousVisibleHeight limits the work to passes where
 * the visible height actually changed.
 */
package com.norlatro.layout.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ylwl.fixpatch.AntilazyLoad;

/**
 * 键盘弹出或隐藏时调整目标View的高度
 */
public class SoftKeyboardAdjuster  {

    /**
     * 目标View
     */
    private View targetView;

    /**
     * On global layout listener
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Target layout params
     */
    private RelativeLayout.LayoutParams targetLayoutParams;

    /**
     * 之前的可见高度
     */
    private int previousVisibleHeight;

    public SoftKeyboardAdjuster(View targetView) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.targetView = targetView;
        // For any other params type targetLayoutParams stays null, and adjustForKeyboard then only
        // requests layout without changing the height.
        if (this.targetView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            targetLayoutParams = (RelativeLayout.LayoutParams) this.targetView.getLayoutParams();
        }
    }

    /**
     * 可见高度变化时调整目标View的高度
     */
    private void adjustForKeyboard() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != previousVisibleHeight) {
            int rootViewHeight = targetView.getRootView().getHeight();
            int heightDiff = rootViewHeight - visibleHeight;
            // 看看Window变化高度与Window高度比例
            if (heightDiff > rootViewHeight / 4) {
                // 如果大于1/4说明键盘弹出了。
                if (targetLayoutParams != null) {
                    targetLayoutParams.height = rootViewHeight - heightDiff;
                }
            } else {
                if (targetLayoutParams != null) {
                    targetLayoutParams.height = rootViewHeight;
                }
            }
            targetView.requestLayout();
            // Recording the height makes the layout pass caused by requestLayout, which sees the
            // same visible height, skip resizing again.
            previousVisibleHeight = visibleHeight;
        }
    }

    /**
     * 获取窗口当前可见区域的高度，键盘弹出的时候这个会变化
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        targetView.getWindowVisibleDisplayFrame(r);
        // The visible frame shrinks by the area the keyboard covers, so this height drops when it
        // opens.
        return ( r.bottom - r.top);
    }

    /**
     * addLayoutListener
     */
    public void addLayoutListener() {
        // Each call registers a fresh listener, and only the latest is kept for removal, so each
        // call should be paired with removeLayoutListener.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        };
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * removeLayoutListener
     */
    public void removeLayoutListener() {
        if (layoutListener != null) {
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            // Clearing the field makes a repeated removal call do nothing.
            layoutListener = null;
        }
    }

}
