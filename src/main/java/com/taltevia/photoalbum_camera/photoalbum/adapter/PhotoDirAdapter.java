/*
 * Lists image folders in rows, each showing a thumbnail bitmap and a "name(count)" label. Rows are
 * built from named resources through ReflectResource. A tap on a label reports the folder and its
 * position to the registered ItemClickListener.
 */
package com.taltevia.photoalbum_camera.photoalbum.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;
import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFloderDir;
import com.taltevia.photoalbum_camera.photoalbum.view.widget.ListImageView;

import java.util.List;

public class PhotoDirAdapter extends RecyclerView.Adapter<PhotoDirAdapter.MyViewHolder> {


	private Context mContext;
	private List<ImageFloderDir> mFloderDirs;

	ItemClickListener mItemClickListener;


	public PhotoDirAdapter(Context appContext,
	                       List<ImageFloderDir> floderDirs) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		mContext = appContext;
		mFloderDirs = floderDirs;
	}

	@Override
	public int getItemCount() {
		// Throws if the folder list is null.
		return mFloderDirs.size();
	}

	@Override
	@SuppressLint("RecyclerView")
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		final ImageFloderDir imageFloderDir = mFloderDirs.get(position);
		// A folder named Camera with 12 images is shown as "Camera(12)".
		holder.textView.setText(new StringBuffer().append(imageFloderDir.getName())
				.append("(").append(imageFloderDir.getCount()).append(")"));
		// The thumbnail bitmap is taken ready-made from the folder object; no loading happens
		// here.
		holder.imageView.setImageBitmap(imageFloderDir.getBitmap());
		// Only the label takes taps; touching the thumbnail reports nothing.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Without a listener the tap is ignored.
				if (mItemClickListener != null) {
					mItemClickListener.itemClick(v, position, imageFloderDir);
				}
			}
		});

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// The row layout is looked up by name and not yet attached to the parent.
		View itemLayout = ReflectResource.getInstance(mContext)
				.getLayoutView("mixsdk_adapter_photo_dir", viewGroup, false);

		return new MyViewHolder(mContext, itemLayout);
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	static class MyViewHolder extends RecyclerView.ViewHolder {

		ListImageView imageView;

		TextView textView;


		public MyViewHolder(Context context, View itemView) {
			super(itemView);
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
			// Both widget lookups are by id name within this row's view.
			imageView = (ListImageView) ReflectResource.getInstance(context)
					.getWidgetView(itemView, "mixsdk_icon");
			textView = (TextView) ReflectResource.getInstance(context)
					.getWidgetView(itemView, "mixsdk_dirname");
		}

	}

	/**
	 * The folder object itself is passed on, so the receiver can read its name, count and bitmap.
	 */
	public interface ItemClickListener {

		void itemClick(View view, int pos, ImageFloderDir imageFloderDir);
	}
}
