/*
 * Runs a 60-second countdown on a main-looper Handler. startRun saves the text, disables the view
 * and calls mTick directly; mTick then reposts itself every second until the count reaches zero
 * and calls stopRun to restore. mRunning keeps start and stop from acting twice.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlatro.layout.main.MixSDK;

/**
 * 获取验证码按钮的倒计时：startRun 后 60 秒内不可点击并显示剩余秒数，到时或 stopRun 后恢复原文字并可再次点击
 */
public class TimeTextView extends TextView {
    private static final int COUNT_SECONDS = 60;

    /**
     * Bound to the main looper, so the ticks change the view on the UI thread wherever startRun is
     * called.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // 倒计时开始前的文字，结束时恢复
    private CharSequence mOriginalText;
    private int mSecondsLeft;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The first tick shows 60s and the last shows 1s; the tick after that finds 0 and ends
            // the countdown, so the view stays disabled for about 60 seconds.
            if (mSecondsLeft <= 0) {
                stopRun();
                return;
            }
            setText("重新获取(" + mSecondsLeft + "s)");
            mSecondsLeft--;
            mHandler.postDelayed(this, 1000);
        }
    };

    public TimeTextView(Context context) {
        super(MixSDK.getViewContext(context));
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr);
    }

    /**
     * 开始倒计时。A second call while running does nothing, so the count is not restarted.
     */
    public void startRun() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mOriginalText = getText();
        mSecondsLeft = COUNT_SECONDS;
        setEnabled(false);
        mTick.run();
    }

    /**
     * 停止倒计时，恢复原文字并可再次点击。Calling it when no countdown runs does nothing.
     */
    public void stopRun() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        // Removing the pending tick keeps it from overwriting the restored text later.
        mHandler.removeCallbacks(mTick);
        setText(mOriginalText);
        setEnabled(true);
    }
}
