/*
 * An ExpandableListView that tells the pull-to-refresh code when it sits at its top or bottom
 * edge, with pull-up switched by setCanLoadMore.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.norlatro.layout.main.MixSDK;

public class PullableExpandableListView extends ExpandableListView implements Pullable {

    public PullableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(MixSDK.getViewContext(context), attrs, defStyle);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
    }

    public PullableExpandableListView(Context context) {
        super(MixSDK.getViewContext(context));
    }

    @Override
    public boolean canPullDown() {
        // Pull-down is allowed on an empty list, or when position 0 is visible and its top edge is
        // not above the list's top.
        return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
    }

    private  boolean isCanLoadMore = true;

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
        // Last visible position minus first gives the child index of the last item, e.g. positions
        // 10 to 14 give child 4; pull-up needs that item fully shown, its bottom within the
        // measured height.
        return isCanLoadMore && getLastVisiblePosition() == (getCount() - 1) && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight();
    }

}
