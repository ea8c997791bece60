package com.norlatro.layout.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态添加view的适配器
 */
public class RemovableFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private FragmentManager mFragmentManager;
	private Fragment currentFragment = null;
	List<Fragment> fragments;

	public RemovableFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		this.mFragmentManager = fm;

		fragments = new ArrayList<Fragment>();
	}

	/**
	 * 将要删除的Frament对象传进来，并记录
	 */
	public void removeFragment(Fragment fragment) {
		// Recorded before notifyDataSetChanged, because that call makes the pager call
		// destroyItem. destroyItem removes only this recorded fragment and then clears the record.
		this.currentFragment = fragment;
		fragments.remove(fragment);

		notifyDataSetChanged();
	}

	public void addFragment(Fragment fragment, String title) {
		// The title is not stored.
		fragments.add(fragment);
		notifyDataSetChanged();
	}

	// 设置fragments
	public void setFragments(List<Fragment> fragments , ArrayList<String> titles) {
		// The titles are ignored and the list is kept by reference.
		this.fragments = fragments;

		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The recorded page, and any page a removal moved off its position, is torn down, so the
		// cache by position holds no stale page. Any other page is left in place when the pager
		// asks for it to be destroyed.
		if (((currentFragment != null) && currentFragment.equals(object)) || fragments.indexOf(object) != position) {
			super.destroyItem(container, position, object);
			currentFragment = null;
		}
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
		// Every page is rebuilt after each change, so a removal shifts the later pages down.
		return POSITION_NONE;
	}
}
