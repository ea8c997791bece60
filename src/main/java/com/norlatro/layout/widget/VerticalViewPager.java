/*
 * Keeps ViewPager's horizontal scroll position but shows it as vertical motion through a page
 * transformer set in init. Touches are ignored as in HorizontalViewPager, so only setCurrentItem
 * moves the pages.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norlatro.layout.main.MixSDK;

/**
 * 竖直翻页的 ViewPager（横屏的悬浮窗面板与公告）：下一页从下方进入。Like HorizontalViewPager its
 * pages change only through setCurrentItem, which the side menus call; a vertical swipe stays with
 * the page, whose lists and web pages scroll vertically themselves.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(MixSDK.getViewContext(context));
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
        init();
    }

    private void init() {
        // No edge glow is drawn at either end of the page range.
        setOverScrollMode(OVER_SCROLL_NEVER);
        // ViewPager lays the pages out side by side and scrolls along x. Each page is moved back
        // by its x offset and down by the same fraction of its height, so page n + 1 sits below
        // page n and the paging runs along y.
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // For position 1 (the next page), the page is shifted one width left, back over
                // the viewport, and one height down; at position 0 it stays in place, and values
                // in between give the sliding motion.
                page.setTranslationX(-position * page.getWidth());
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
