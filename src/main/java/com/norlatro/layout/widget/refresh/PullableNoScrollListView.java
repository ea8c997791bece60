/*
 * Gives the same pull checks as PullableListView with a different pull-up rule: an empty list may
 * also be pulled up, still only while load-more is enabled. Its measuring change lets the list
 * take the full height of all its rows instead of scrolling them itself.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.norlatro.layout.main.MixSDK;

/**
 * 可下拉刷新的ListView(不可滑动)
 */
public class PullableNoScrollListView extends ListView implements Pullable {
    /**
     * Gates canPullUp. It starts true and is changed only by setCanLoadMore.
     */
    private boolean isCanLoadMore = true;

    public PullableNoScrollListView(Context context) {
        super(MixSDK.getViewContext(context));
    }

    public PullableNoScrollListView(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
    }

    public PullableNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(MixSDK.getViewContext(context), attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            // 没有item的时候也可以下拉刷新
            return true;
        } else if (getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() >= 0) {
            // 滑到ListView的顶部了
            return true;
        } else
            return false;
    }

    @Override
    public boolean canPullUp() {
        if (isCanLoadMore) {
            // The getCount() == 0 case lets an empty list pull up. The rest matches
            // PullableListView: the last row must be visible with its bottom inside the measured
            // height.
            return isCanLoadMore && (getCount() == 0 ||
                    (getLastVisiblePosition() == (getCount() - 1)
                            && (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition())) != null &&
                            ((getChildAt(getLastVisiblePosition()
                                    - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight())))
            );
        } else {
            return isCanLoadMore;
        }
    }

    public void setCanLoadMore(boolean isCanLoadMore) {
        this.isCanLoadMore = isCanLoadMore;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size that fits. Under AT_MOST, ListView then measures every row and takes their total
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
