/*
 * Caches 200x200 decoded bitmaps and the ListImageViews that show them, both keyed by path.
 * addView decodes on the calling thread while the shared SwitchConfig flag allows loading. resume
 * decodes any missing paths on a new thread and then, after 100 ms, applies every bitmap on the
 * Handler's thread and hides the loading view. setLoadingView must be called before resume.
 */
package com.taltevia.photoalbum_camera.photoalbum.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.ylwl.fixpatch.AntilazyLoad;
import com.taltevia.photoalbum_camera.common.SwitchConfig;
import com.taltevia.photoalbum_camera.photoalbum.view.widget.ListImageView;
import com.taltevia.photoalbum_camera.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片异步加载类
 */
public class ImageLoader {
	/**
	 * Both maps are keyed by image path. resume applies bitmaps only once every registered path
	 * has a bitmap entry. resume's worker thread uses them too, so they are synchronized.
	 */
	private Map<String, ListImageView> viewHashMap;
	private Map<String, Bitmap> bitmapHashMap;
	/**
	 * Holds the bitmap addView decoded most recently.
	 */
	Bitmap bitmap;
	/**
	 * Hash of the bitmap map at the last full apply; 0 means nothing has been applied yet.
	 */
	private int bitmapHashCode;
	RelativeLayout mLoadingView;

	public ImageLoader() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		viewHashMap = Collections.synchronizedMap(new HashMap<String, ListImageView>());
		bitmapHashMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		bitmapHashCode=0;
	}

	/**
	 * The flag is static, so pausing one loader affects every user of SwitchConfig.
	 */
	public void pause() {
		//将加载状态置false
		SwitchConfig.mCanLoadImage = false;
	}

	/**
	 * A second view for the same path replaces the first. When loading is paused, the view is only
	 * registered and resume fills it later.
	 */
	public void addView(ListImageView imageView, String path) {
		viewHashMap.put(path, imageView);
		if (SwitchConfig.mCanLoadImage) {
			if (!bitmapHashMap.containsKey(path)) {
				bitmap = PhotoAlbumPresense.revitionImageSize(path, 200, 200);
				bitmapHashMap.put(path, bitmap);
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Returns the live synchronized map; iterating it outside needs synchronized on the map.
	 */
	public Map<String, Bitmap> getBitmapHashMap() {
		return bitmapHashMap;
	}

	public Map<String, ListImageView> getViewHashMap() {
		return viewHashMap;
	}

	public void resume() {
		//首次加载或bitmapHashMap的hashCode与上次不同时才重新加载图片
		if(bitmapHashCode==0||bitmapHashCode!=bitmapHashMap.hashCode()){
			// Throws if setLoadingView was never called.
			mLoadingView.setVisibility(View.VISIBLE);
			// Created inside resume, so it is bound to the calling thread's Looper; that thread
			// must have one.
			final Handler handler=new Handler(){
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void handleMessage(@NonNull Message msg) {
					super.handleMessage(msg);
					// On a size mismatch the loading view stays visible and the hash is left
					// unchanged, so the next resume tries again.
					if(bitmapHashMap.size() == viewHashMap.size()){
						LogUtil.i(ImageLoader.class,"view列表与bitmap列表长度一致");
						//遍历bitmapHashMap集合，为对应的view设置bitmap
						for (String url : new ArrayList<>(bitmapHashMap.keySet())) {

							ListImageView imageView = viewHashMap.get(url);

							imageView.setImageBitmap(bitmapHashMap.get(url));

						}
						bitmapHashCode=bitmapHashMap.hashCode();
						mLoadingView.setVisibility(View.GONE);
					}else{
						LogUtil.e(ImageLoader.class,"view列表与bitmap列表长度不一致");
					}
				}
			};
			//图片获取工作在子线程中
			new Thread(new Runnable() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void run() {
					for (String path : new ArrayList<>(viewHashMap.keySet())) {
						//两个hashmap中path对应
						if (!bitmapHashMap.containsKey(path)) {
							Bitmap bitmap = PhotoAlbumPresense.revitionImageSize(path, 200, 200);
							bitmapHashMap.put(path, bitmap);
						}
					}
					//子线程完成消息发送到主线程
					handler.sendEmptyMessageDelayed(1,100);
				}
			}).start();
		}

	}

	public void setLoadingView(RelativeLayout loadingView) {
		mLoadingView = loadingView;
	}

	/**
	 * A view entry is cleared before removal. A bitmap entry is recycled and removed only when it
	 * is non-null and not yet recycled, otherwise it stays in the map.
	 */
	public void removeView(String path) {
		if (viewHashMap.containsKey(path)) {
			viewHashMap.get(path).setImageBitmap(null);
			viewHashMap.remove(path);
		}
		if (bitmapHashMap.containsKey(path) && bitmapHashMap.get(path) != null && !bitmapHashMap.get(path).isRecycled()) {
			bitmapHashMap.get(path).recycle();
			bitmapHashMap.remove(path);
		}
	}
}
