/*
 * Pages through a fixed list of prebuilt views. Each page's key object is the view itself, so the
 * pager matches pages by identity.
 */
package com.taltevia.photoalbum_camera.photoalbum.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class PhotoPreviewAdapter extends PagerAdapter {


	private List<View> mListViews;

	public PhotoPreviewAdapter(List<View> listViews) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		mListViews = listViews;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view for this position is removed; the key object passed in is not used.
		container.removeView(mListViews.get(position));
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page goes in at child index 0; the pager arranges pages itself.
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


}
