/*
 * Backs a grid of album images whose cells come from named layout and widget resources looked up
 * at runtime through ReflectResource. In single-select mode a tap just reports the tapped image's
 * path to the listener. In multi-select mode a tap toggles the select flag stored on that
 * ImageFileInfo and keeps a running count in mSelectNum, capped at mMaxSelectNum. Each checkbox
 * change and each refused selection is reported through ItemClickListener.
 */
package com.taltevia.photoalbum_camera.photoalbum.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;
import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFileInfo;
import com.taltevia.photoalbum_camera.photoalbum.util.ImageLoader;
import com.taltevia.photoalbum_camera.photoalbum.view.widget.ListImageView;

import java.util.List;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<PhotoAlbumAdapter.MyViewHolder> {
	/**
	 * The two-argument constructor keeps this single-select default and the cap of 3.
	 */
	private boolean mIsSingleSelect = true;
	private List<ImageFileInfo> mBitmapList;
	private final Context mContext;
	private int mMaxSelectNum = 3;
	/**
	 * The count is changed only by taps and the notifyDataSetChanged overloads; it is never
	 * recounted from the items' flags.
	 */
	private int mSelectNum = 0;
	/**
	 * Handed to every view holder for its main image; the two-argument constructor leaves it null.
	 */
	public ImageLoader mImageLoader;

	/**
	 * The count resets to zero, so the new list should carry no item already flagged as selected.
	 */
	public void notifyDataSetChanged(List<ImageFileInfo> list) {
		mBitmapList = list;
		mSelectNum = 0;
		notifyDataSetChanged();
	}

	/**
	 * For a list that already has flagged items: with two items flagged, pass 2 so the cap check
	 * starts from the right count.
	 */
	public void notifyDataSetChanged(List<ImageFileInfo> list,int num){
		mBitmapList = list;
		mSelectNum = num;
		notifyDataSetChanged();
	}

	ItemClickListener mItemClickListener;

	public PhotoAlbumAdapter(Context context, List<ImageFileInfo> bitmapList) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		mContext = context;
		mBitmapList = bitmapList;
	}

	public PhotoAlbumAdapter(Context context, List<ImageFileInfo> bitmapList,
	                         boolean isSingleSelect, int maxSelectNum,
	                         ImageLoader imageLoader) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		mContext = context;
		mBitmapList = bitmapList;
		mMaxSelectNum = maxSelectNum;
		mIsSingleSelect = isSingleSelect;
		mImageLoader = imageLoader;
	}

	@Override
	public int getItemCount() {
		// Throws if the list is null.
		return mBitmapList.size();
	}

	@Override
	@SuppressLint("RecyclerView")
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		final ImageFileInfo imageFileInfo = mBitmapList.get(position);
		// The checkbox icon is set on every bind, so a recycled holder never shows the previous
		// item's state.
		if (mIsSingleSelect) {
			holder.imgSelect.setVisibility(View.GONE);
		} else {
			holder.imgSelect.setVisibility(View.VISIBLE);
			if (imageFileInfo.isSelect()) {
				holder.imgSelect.setImageResource(ReflectResource.getInstance(mContext).getDrawableId("mixsdk_ic_checkbox_checked"));
			} else {
				holder.imgSelect.setImageResource(ReflectResource.getInstance(mContext).getDrawableId("mixsdk_ic_checkbox_normal"));
			}
		}
		holder.imageView.setImagePath(imageFileInfo.getImgPath());
		holder.imageView.setBackgroundColor(0xffc9e2ff);
		// The listener captures position and imageFileInfo at bind time, so a rebind is needed
		// when the list changes.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing, not even toggling.
				if (mItemClickListener != null) {
					if (mIsSingleSelect) {
						mItemClickListener.itemSingleSelect(v, position, imageFileInfo.getImgPath());
					} else {
						// Example with a cap of 3 and two selected: tapping an unselected item
						// sets the count to 3 and reports (path, true, 3). A further unselected
						// tap only calls selectListIsFull. Tapping a selected item drops the count
						// back to 2.
						if (imageFileInfo.isSelect()) {
							imageFileInfo.setSelect(false);
							mSelectNum--;
							holder.imgSelect.setImageResource(ReflectResource.getInstance(mContext).getDrawableId("mixsdk_ic_checkbox_normal"));
							mItemClickListener.itemListSecect(imageFileInfo.getImgPath(), false, mSelectNum);
						} else {
							if (mSelectNum < mMaxSelectNum) {
								imageFileInfo.setSelect(true);
								mSelectNum++;
								holder.imgSelect.setImageResource(ReflectResource.getInstance(mContext).getDrawableId("mixsdk_ic_checkbox_checked"));
								mItemClickListener.itemListSecect(imageFileInfo.getImgPath(), true, mSelectNum);
							} else {
								mItemClickListener.selectListIsFull();
							}
						}
					}
				}
			}
		});
	}


	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// The layout is resolved by name rather than by R id; false means it is not attached to
		// the parent yet.
		View itemLayout = ReflectResource.getInstance(mContext).getLayoutView(
				"mixsdk_adapter_album_item", viewGroup, false);
		return new MyViewHolder(mContext, itemLayout,
				mImageLoader);
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	/**
	 * The widgets are found once per holder. Only the main image gets the loader, because the
	 * checkbox is set through drawable ids.
	 */
	static class MyViewHolder extends RecyclerView.ViewHolder {

		ListImageView imageView;

		ListImageView imgSelect;

		public MyViewHolder(Context context, View itemView, ImageLoader mImageLoader) {
			super(itemView);
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
			imageView = (ListImageView) ReflectResource.getInstance(context)
					.getWidgetView(itemView, "mixsdk_imageview_item");
			imageView.setImageLoader(mImageLoader);
			imgSelect = (ListImageView) ReflectResource.getInstance(context)
					.getWidgetView(itemView, "mixsdk_iv_img_select");
		}

	}

	/**
	 * Callers must tolerate the count passed to itemListSecect, which is the value after the
	 * change.
	 */
	public interface ItemClickListener {

		void itemSingleSelect(View view, int pos, String imgPath);

		void itemListSecect(String imgPath, boolean isSelect, int selectNum);

		void selectListIsFull();
	}
}
