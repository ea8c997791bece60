/*
 * Moves the content, head and foot together in onLayout by one offset, mPullDownY + mPullUpY, so
 * gestures and animations only change those two floats and request layout. dispatchTouchEvent
 * feeds finger movement through pull while the Pullable content is at an edge, switching mState
 * between INIT and the RELEASE states, and on release starts onRefresh or onLoadMore. mHideStep
 * then moves the offsets toward the rest position of the current state in small steps.
 * refreshFinish and loadmoreFinish switch to DONE and post mFinishDone, which returns to INIT and
 * closes the head or foot after RESULT_SHOW_TIME.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlatro.layout.main.MixSDK;

/**
 * 下拉刷新、上拉加载更多的布局。Its content is the child from the layout that implements Pullable
 * (PullableRelativeLayout, PullableListView ...); the head above it and the foot below it are
 * built here. Pulling the content past the head's height and letting go starts onRefresh, pulling
 * it up past the foot's height starts onLoadMore; the page ends either with refreshFinish or
 * loadmoreFinish, which shows the result for a moment and then hides the head or foot.
 */
public class PullToRefreshLayout extends FrameLayout {
    // 初始状态
    public static final int INIT = 0;
    // 释放刷新
    public static final int RELEASE_TO_REFRESH = 1;
    // 正在刷新
    public static final int REFRESHING = 2;
    // 释放加载
    public static final int RELEASE_TO_LOAD = 3;
    // 正在加载
    public static final int LOADING = 4;
    // 刷新或加载结束，正在显示结果
    public static final int DONE = 5;
    // refreshFinish / loadmoreFinish 的结果
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    // 手指移动距离与内容移动距离之比
    private static final float RESISTANCE = 2f;
    // 结果显示的时长（毫秒）
    private static final int RESULT_SHOW_TIME = 800;
    // 回弹动画的帧间隔（毫秒）
    private static final int HIDE_STEP_TIME = 10;

    /**
     * Runs both the step animation and the delayed finish; each runnable is removed before it is
     * posted again, so at most one of each is pending.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRefreshListener mListener;
    private int mState = INIT;

    // 下拉距离（>= 0）与上拉距离（<= 0）
    private float mPullDownY;
    /**
     * pull keeps at most one of the two offsets non-zero, and autoRefresh clears mPullUpY before
     * opening the head.
     */
    private float mPullUpY;
    // 释放即刷新 / 加载的距离，也是头部与底部的高度
    private final int mRefreshDist;
    private float mLastY;
    // 本次手势是否拉动过内容；拉动后内容不再收到这次手势
    private boolean mPulled;

    private LinearLayout mHeadView;
    private LinearLayout mFootView;
    private ProgressBar mHeadProgress;
    private ProgressBar mFootProgress;
    private TextView mHeadText;
    private TextView mFootText;

    private final Runnable mHideStep = new Runnable() {
        @Override
        public void run() {
            // The head rests open at mRefreshDist while refreshing, and also during DONE if the
            // head was the one open, so the result text stays readable; otherwise it closes to 0.
            // The foot follows the same rule with -mRefreshDist.
            float headTarget = (mState == REFRESHING || (mState == DONE && mPullDownY > 0)) ? mRefreshDist : 0;
            float footTarget = (mState == LOADING || (mState == DONE && mPullUpY < 0)) ? -mRefreshDist : 0;
            mPullDownY = approach(mPullDownY, headTarget);
            mPullUpY = approach(mPullUpY, footTarget);
            requestLayout();
            // The step reposts itself every HIDE_STEP_TIME ms until both offsets reach their
            // targets exactly; approach snaps to the target, so the loop always ends.
            if (mPullDownY != headTarget || mPullUpY != footTarget) {
                mHandler.postDelayed(this, HIDE_STEP_TIME);
            }
        }
    };

    private final Runnable mFinishDone = new Runnable() {
        @Override
        public void run() {
            // Switching to INIT first makes mHideStep's targets 0, so the open head or foot slides
            // shut.
            changeState(INIT);
            hide();
        }
    };

    public PullToRefreshLayout(Context context) {
        super(MixSDK.getViewContext(context));
        // 50 dp, which is 150 px at density 3; it is both the head and foot height and the
        // distance past which a release triggers.
        mRefreshDist = dp(50);
        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
        mRefreshDist = dp(50);
        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr);
        mRefreshDist = dp(50);
        init();
    }

    private int dp(float dp) {
        // Adds 0.5 before truncating, to round to the nearest pixel: 25 dp at density 1.5 is 37.5,
        // which becomes 38.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void init() {
        mHeadProgress = new ProgressBar(getContext());
        mHeadText = new TextView(getContext());
        mHeadView = bar(mHeadProgress, mHeadText);
        mFootProgress = new ProgressBar(getContext());
        mFootText = new TextView(getContext());
        mFootView = bar(mFootProgress, mFootText);
        // Head and foot are ordinary children, which is why getContentView skips them by identity.
        addView(mHeadView, new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshDist));
        addView(mFootView, new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshDist));
        // Sets the INIT texts and hides both spinners before any gesture.
        changeState(INIT);
    }

    private LinearLayout bar(ProgressBar progressBar, TextView textView) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER);
        int size = dp(20);
        bar.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setPadding(dp(8), 0, 0, 0);
        bar.addView(textView);
        return bar;
    }

    /**
     * The content: the first child from the layout that implements Pullable, else the first one.
     */
    private View getContentView() {
        // Looked up on every touch event and layout pass rather than cached, so content added or
        // replaced later is still found.
        View first = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeadView || child == mFootView) {
                continue;
            }
            if (child instanceof Pullable) {
                return child;
            }
            if (first == null) {
                first = child;
            }
        }
        return first;
    }

    private static float approach(float value, float target) {
        // Each step closes a quarter of the gap, but at least 4 px: from 100 toward 0 the values
        // go 75, 56.25, 42.19 and so on, until a gap of 4 or less snaps to the target.
        float step = Math.max(Math.abs(target - value) / 4f, 4f);
        if (Math.abs(target - value) <= step) {
            return target;
        }
        return value < target ? value + step : value - step;
    }

    /**
     * The RELEASE states only change text and leave the spinners as they are; DONE keeps the
     * result text that refreshFinish or loadmoreFinish wrote.
     */
    private void changeState(int state) {
        mState = state;
        switch (state) {
            case INIT:
                mHeadText.setText("下拉刷新");
                mFootText.setText("上拉加载更多");
                mHeadProgress.setVisibility(GONE);
                mFootProgress.setVisibility(GONE);
                break;
            case RELEASE_TO_REFRESH:
                mHeadText.setText("释放立即刷新");
                break;
            case REFRESHING:
                mHeadText.setText("正在刷新...");
                mHeadProgress.setVisibility(VISIBLE);
                break;
            case RELEASE_TO_LOAD:
                mFootText.setText("释放立即加载");
                break;
            case LOADING:
                mFootText.setText("正在加载...");
                mFootProgress.setVisibility(VISIBLE);
                break;
            case DONE:
                mHeadProgress.setVisibility(GONE);
                mFootProgress.setVisibility(GONE);
                break;
        }
    }

    /**
     * 回弹到当前状态应停留的位置
     */
    private void hide() {
        // Removing first keeps two step loops from running at once; calling run directly applies
        // the first move without waiting.
        mHandler.removeCallbacks(mHideStep);
        mHideStep.run();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 当前状态：INIT, RELEASE_TO_REFRESH, REFRESHING (2), RELEASE_TO_LOAD, LOADING (4) 或 DONE
     */
    public int getState() {
        return mState;
    }

    /**
     * 自动刷新：显示头部并进入刷新状态，随后调用 onRefresh。The listener is called from the main
     * looper after the next layout, so a listener set right after this call still gets it.
     */
    public void autoRefresh() {
        // Cancels a pending finish so it cannot reset the state to INIT in the middle of this
        // refresh.
        mHandler.removeCallbacks(mFinishDone);
        mHandler.removeCallbacks(mHideStep);
        mPullUpY = 0;
        // Opens the head exactly to its rest height for REFRESHING, so no animation is needed.
        mPullDownY = mRefreshDist;
        changeState(REFRESHING);
        requestLayout();
        // posted on the view: run after the layout pass that builds the Pullable content's
        // no-data / error views (PullableRelativeLayout makes them on its first layout)
        post(new Runnable() {
            @Override
            public void run() {
                // The state is checked again because a finish may have arrived before this task
                // ran.
                if (mState == REFRESHING && mListener != null) {
                    mListener.onRefresh(PullToRefreshLayout.this);
                }
            }
        });
    }

    public void refreshFinish(int refreshResult) {
        refreshFinish(refreshResult, null);
    }

    /**
     * 刷新结束：显示结果（失败时显示 msg，没有则显示“刷新失败”），片刻后收起
     */
    public void refreshFinish(int refreshResult, String msg) {
        if (refreshResult == SUCCEED) {
            mHeadText.setText("刷新成功");
        } else {
            // Only the failure branch uses msg; a null or empty msg falls back to the default
            // failure text.
            mHeadText.setText(TextUtils.isEmpty(msg) ? "刷新失败" : msg);
        }
        finish();
    }

    /**
     * 加载结束：显示结果，片刻后收起。Called while a refresh is open, it closes that refresh too.
     */
    public void loadmoreFinish(int loadResult) {
        mFootText.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    private void finish() {
        // DONE hides both spinners but keeps the result text, and mHideStep holds the open head or
        // foot at full height until mFinishDone runs.
        changeState(DONE);
        // A second finish replaces the pending one, so the RESULT_SHOW_TIME wait starts over
        // instead of ending early.
        mHandler.removeCallbacks(mFinishDone);
        mHandler.postDelayed(mFinishDone, RESULT_SHOW_TIME);
        hide();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Content that is not Pullable can never be pulled, so all its events go straight to the
        // children.
        View content = getContentView();
        Pullable pullable = content instanceof Pullable ? (Pullable) content : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mPulled = false;
                // A new touch stops the return animation, so the finger takes over from the
                // current offset.
                mHandler.removeCallbacks(mHideStep);
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger movement is halved: a 60 px drag moves the content 30 px.
                float dy = (ev.getY() - mLastY) / RESISTANCE;
                mLastY = ev.getY();
                if (pullable != null && pull(pullable, dy)) {
                    if (!mPulled) {
                        // The content loses this gesture, so a list neither scrolls nor clicks.
                        mPulled = true;
                        // The copy keeps the coordinates and time but becomes ACTION_CANCEL; it is
                        // recycled once the children have seen it.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // Calling super sends the cancel to the children without passing through
                        // this override again.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    requestLayout();
                    // Consumed here, so the children get no move events while the pull lasts.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture counts as a release, so it can also start a refresh or load.
                if (mState == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (mListener != null) {
                        // The listener runs synchronously inside touch dispatch, before the head
                        // animates to its rest position.
                        mListener.onRefresh(this);
                    }
                } else if (mState == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                }
                // Animates to the rest position of the new state: the head or foot stays open
                // while refreshing or loading, and closes otherwise.
                hide();
                if (mPulled) {
                    mPulled = false;
                    // The up event is swallowed because the children already had this gesture
                    // cancelled.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the head or foot by dy; returns false when this move is the content's own scroll.
     */
    private boolean pull(Pullable pullable, float dy) {
        // The pull in each direction is capped at the layout's measured height.
        int max = getMeasuredHeight();
        // The head branch stays in use while the head is open, even when the finger reverses, so
        // pushing up closes the head before any foot pull can begin; a head pull never starts
        // while loading.
        if (mPullDownY > 0 || (mPullUpY == 0 && dy > 0 && mState != LOADING && pullable.canPullDown())) {
            // Clamped to [0, max]: with the head open 20 px and a move of -30, it stops at 0
            // instead of going negative.
            mPullDownY = Math.max(0, Math.min(mPullDownY + dy, max));
            if (mState == INIT || mState == RELEASE_TO_REFRESH) {
                // Only INIT and RELEASE_TO_REFRESH are switched here, so dragging a head that is
                // already refreshing does not start a second refresh on release.
                changeState(mPullDownY >= mRefreshDist ? RELEASE_TO_REFRESH : INIT);
            }
            return true;
        }
        if (mPullUpY < 0 || (dy < 0 && mState != REFRESHING && pullable.canPullUp())) {
            mPullUpY = Math.min(0, Math.max(mPullUpY + dy, -max));
            if (mState == INIT || mState == RELEASE_TO_LOAD) {
                // With mRefreshDist 150, a pull-up of 160 px gives RELEASE_TO_LOAD, and dropping
                // back to 140 returns to INIT.
                changeState(-mPullUpY >= mRefreshDist ? RELEASE_TO_LOAD : INIT);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        // Only one offset is non-zero, so the sum is the signed shift: positive moves everything
        // down to show the head, negative moves it up to show the foot.
        int offset = (int) (mPullDownY + mPullUpY);
        View content = getContentView();
        int contentHeight = 0;
        if (content != null) {
            contentHeight = content.getMeasuredHeight();
            // The content keeps the height measured by FrameLayout and is only moved, not resized.
            content.layout(0, offset, width, offset + contentHeight);
        }
        // The head sits directly above the content and the foot directly below it, so at offset 0
        // both lie outside the layout when the content fills it.
        mHeadView.layout(0, offset - mRefreshDist, width, offset);
        mFootView.layout(0, offset + contentHeight, width, offset + contentHeight + mRefreshDist);
    }
}
