/*
 * Keeps ViewPager's paging, adapter handling and setCurrentItem scrolling but turns off all of its
 * own touch handling.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norlatro.layout.main.MixSDK;

/**
 * 水平翻页、不响应滑动的 ViewPager。Its pages change only through setCurrentItem: the float panel
 * follows its menu and BaseViewPagerFragment its page stack, and neither would follow a swipe. The
 * touches go to the pages themselves.
 */
public class HorizontalViewPager extends ViewPager {

    public HorizontalViewPager(Context context) {
        super(MixSDK.getViewContext(context));
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here means the pager never takes a gesture away from a page, so the
        // pages see every event.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch that no page consumes is not handled here either and goes back up to the parent.
        return false;
    }
}
