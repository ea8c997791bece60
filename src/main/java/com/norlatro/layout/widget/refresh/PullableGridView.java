/*
 * A grid with header and footer support that tells the pull-to-refresh code when it sits at its
 * top or bottom edge, and can report scroll direction to one SimpleScrollListener. An empty grid
 * always allows pull-down and allows pull-up while isCanLoadMore is true.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.widget.HeadAndFooterGridView;

public class PullableGridView extends HeadAndFooterGridView implements
        Pullable {
    public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(MixSDK.getViewContext(context), attrs, defStyle);
    }

    public PullableGridView(Context context, AttributeSet attrs)
    {
        super(MixSDK.getViewContext(context), attrs);
    }

    public PullableGridView(Context context)
    {
        super(MixSDK.getViewContext(context));
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            // 没有item的时候也可以向下结果拉
            return true;
        } else if (getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() >= 0) {
            // 滑到顶部了
            return true;
        } else
            return false;
    }

    private boolean isCanLoadMore = true;

    /**
     * setCanLoadMore(设置该页面是否支持加载更多的功能)
     *
     * @param isCanLoadMore 是否支持加载更多
     */
    public void setCanLoadMore(boolean isCanLoadMore) {
        this.isCanLoadMore = isCanLoadMore;
    }

    @Override
    public boolean canPullUp() {
        boolean b = false;
        if (isCanLoadMore) {
            if (getCount() == 0) {
                // 没有item的时候也可以上拉加载
                b = true;
            } else if (getLastVisiblePosition() == getCount() - 1
                    && getChildAt(
                    getLastVisiblePosition() - getFirstVisiblePosition()) != null
                    && getChildAt(
                    getLastVisiblePosition() - getFirstVisiblePosition())
                    .getBottom() <= getMeasuredHeight())
                // 滑到底部了
                b = true;
        }
        return b;
    }

    /**
     * Last first visible position seen by onScroll; it starts at 0 and is not reset when a new
     * listener is added.
     */
    private int mLastFirstVisibleItem = 0;
    private SimpleScrollListener simpleScrollListener;

    public interface SimpleScrollListener {

        void scrollToFirstItem();

        void scrollUp();

        void scrollDown();
    }

    /**
     * Replaces any OnScrollListener set on the grid before, and keeps only the latest
     * SimpleScrollListener.
     */
    public void addScrollChangeListener(SimpleScrollListener simpleScrollListener) {
        this.simpleScrollListener = simpleScrollListener;
        addScrollListener();
    }

    private void addScrollListener() {
        this.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state changes are received but none of them leads to any action.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Only a change of the first visible position counts, so scrolling that keeps the
                // same first visible item reports nothing.
                if (mLastFirstVisibleItem != firstVisibleItem) {
                    int diff = firstVisibleItem - mLastFirstVisibleItem;
                    // A larger first position means later items came into view: 3 to 5 reports
                    // scrollDown; going back, 5 to 2 reports scrollUp and 5 to 0 reports
                    // scrollToFirstItem instead.
                    if (diff > 0) {
                        mLastFirstVisibleItem = firstVisibleItem;
                        if (simpleScrollListener != null) {
                            simpleScrollListener.scrollDown();
                        }
                    } else if (diff < 0) {
                        mLastFirstVisibleItem = firstVisibleItem;
                        if (firstVisibleItem == 0) {
                            if (simpleScrollListener != null) {
                                simpleScrollListener.scrollToFirstItem();
                            }
                        } else {
                            if (simpleScrollListener != null) {
                                simpleScrollListener.scrollUp();
                            }
                        }
                    }
                }
            }
        });
    }
}
