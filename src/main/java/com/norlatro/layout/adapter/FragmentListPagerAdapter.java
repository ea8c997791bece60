package com.norlatro.layout.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * 在viewpager中添加fragment时不需添加tag，而是选择性的更新内容或者杀掉view
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager mFragmentManager;
    private Fragment currentFragment = null;
    List<Fragment> fragments;
    List<String> titles;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mFragmentManager = fm;

        fragments = new ArrayList<Fragment>();
    }

    public void clear() {
        fragments.clear();

        notifyDataSetChanged();
    }

    // 设置fragments
    public void setFragments(List<Fragment> fragments, ArrayList<String> titles) {
        // The titles are the tab labels (getPageTitle); both lists are kept by reference.
        this.fragments = fragments;
        this.titles = titles;

        notifyDataSetChanged();
    }

    // 设置fragments
    public void setFragments(List<Fragment> fragments, List<String> titles) {
        this.fragments = fragments;
        this.titles = titles;

        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Every page the pager lets go of is torn down (nothing records a currentFragment), so a
        // new list or a far page is built again from getItem and not taken from the cache.
        super.destroyItem(container, position, object);
        currentFragment = null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on each notifyDataSetChanged and
        // call getItem again.
        return POSITION_NONE;
    }
}
