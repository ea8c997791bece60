/*
 * Lets a pull-to-refresh container ask about a scroll view whose first child is Pullable. Pull
 * down needs both the view scrolled to its top and the child's agreement. Pull up is decided by
 * the child alone. The child is taken at the first onLayout, so pull checks use a field set there.
 * Scroll offsets are also forwarded to an optional ScrollViewListener.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.norlatro.layout.main.MixSDK;

/**
 * 可下拉刷新的ScrollView
 */
public class PullableScrollView extends ScrollView implements Pullable {
    /**
     * Cached from the first child on the first layout.
     */
    private Pullable mDataView;
    private boolean isLayout = false;

    public PullableScrollView(Context context) {
        super(MixSDK.getViewContext(context));
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(MixSDK.getViewContext(context), attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // Any vertical scroll offset other than 0 blocks pull down without asking the child.
        return getScrollY() == 0 ?
                mDataView.canPullDown() : false;
    }

    @Override
    public boolean canPullUp() {
        return mDataView.canPullUp();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isLayout) {
            try {
                // A first child that is not Pullable is rethrown as IllegalArgumentException with
                // a message.
                mDataView = (Pullable) getChildAt(0);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalArgumentException(
                        "The child control (mDataView) of PullableScrollView must inherit from Pullable!!!");
            }
            isLayout = true;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // onScroll gets every new vertical offset t. onScrollTop is called as well when t reaches
        // 0.
        if (mScrollViewListener != null) {
            mScrollViewListener.onScroll(t);
        }

        if (t == 0) {
            if (mScrollViewListener != null)
                mScrollViewListener.onScrollTop();
        }
    }

    /**
     * A single listener. Each call to setScrollViewListener replaces the previous one.
     */
    private ScrollViewListener mScrollViewListener;

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.mScrollViewListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        void onScroll(int y);

        void onScrollTop();
    }
}
