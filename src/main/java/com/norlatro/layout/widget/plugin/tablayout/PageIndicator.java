/*
 * Declares what an indicator implements: it binds to a ViewPager, listens to that pager's page
 * changes itself, forwards them to one external listener, can move the pager, and rebuilds after
 * adapter changes.
 */
package com.norlatro.layout.widget.plugin.tablayout;

import android.support.v4.view.ViewPager;

/**
 * 与 ViewPager 绑定的页面指示器（YLTabLayout）：它自己就是 ViewPager 的页面切换监听
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定 ViewPager，并选中第 0 页
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定 ViewPager，并选中 initialPosition 页
     */
    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setCurrentItem(int item, boolean smoothScroll);

    /**
     * 指示器占用了 ViewPager 的监听，外部的页面切换监听通过这里设置
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 适配器的页面变化后重建指示器
     */
    void notifyDataSetChanged();
}
