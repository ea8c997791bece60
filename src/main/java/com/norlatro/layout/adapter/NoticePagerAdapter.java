/*
 * Shows a fixed list of prebuilt notice views as ViewPager pages, one view per position.
 */
package com.norlatro.layout.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 公告列表的翻页适配器，每页是一个已建好的公告视图
 */
public class NoticePagerAdapter extends PagerAdapter {

    /**
     * The list is used as given; if it changes, notifyDataSetChanged must be called so the pager
     * sees it.
     */
    private final ArrayList<View> views;

    public NoticePagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, so the match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, and addView would throw if it were still attached
        // elsewhere, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only removed from the pager and stays in the list, so the same page can be
        // added again later.
        container.removeView((View) object);
    }
}
