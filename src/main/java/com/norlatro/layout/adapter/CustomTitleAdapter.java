/*
 * Renders rows that each hold an array of up to three CustomTitleItemBean slots, showing one, two
 * or three cells depending on which leading entries are non-null. The row layout is chosen from
 * BaseConfig.SCREEN_ORIENTATION when a view is first inflated. Each visible cell gets a select or
 * unselect icon and a title picture loaded through the ImageLoader. Taps are reported to the
 * registered SelectCallback as a row index and a slot index, so setSelectCallback has to be called
 * before any cell is tapped.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.welfare.CustomTitleItemBean;
import com.norlatro.layout.constant.BaseConfig;

import java.util.ArrayList;

/**
 * 福利标题列表的adapter，每行最多显示三项
 */
public class CustomTitleAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * One array per row. getView reads indexes 0 to 2, so each array needs at least three entries,
	 * filled from index 0 with nulls only at the end.
	 */
	ArrayList<CustomTitleItemBean[]> items;
	private SelectCallback selectCallback;
	private ImageLoader mImageLoader;

	
	public CustomTitleAdapter(ArrayList<CustomTitleItemBean[]> items, Context context) {
		this.items = items;
		this.mContext = context;
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	public interface SelectCallback{
		/**
		 * position is the row index, and num is the 0-based slot within that row, from 0 to 2.
		 */
		void onSelect(int position, int num);
	}

	public void setSelectCallback(SelectCallback selectCallback){
		this.selectCallback = selectCallback;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomTitleViewHolder holder;
		// The orientation is checked only at inflation, so a change to SCREEN_ORIENTATION affects
		// only views inflated afterwards. Recycled views keep the layout they were created with.
		if (convertView == null) {
			holder = new CustomTitleViewHolder();
			
			if(BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
				convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_benefits_apply_land");
			} else {
				convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_benefits_apply");
			}
			
			holder.item1Layout = ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_benefits_apply_item_layout_1");
			holder.item1Image = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_benefits_apply_item_img_1");
			holder.item1Select = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_benefits_apply_item_select_1");
			
			holder.item2Layout = ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_benefits_apply_item_layout_2");
			holder.item2Image = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_benefits_apply_item_img_2");
			holder.item2Select = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_benefits_apply_item_select_2");
			
			holder.item3Layout = ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_benefits_apply_item_layout_3");
			holder.item3Image = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_benefits_apply_item_img_3");
			holder.item3Select = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_benefits_apply_item_select_3");
			convertView.setTag(holder);
		} else {
			holder = (CustomTitleViewHolder) convertView.getTag();
		}
		
		
		// For example, a row {a, b, null} takes the second branch: cells 1 and 2 are shown, cell 3
		// is gone, and tapping cell 2 calls onSelect(row, 1). Any pattern that matches no branch
		// leaves the recycled view's earlier visibility, listeners and images as they were.
		CustomTitleItemBean[] bean = items.get(position);
		
		if(bean[0] != null && bean[1] == null && bean[2] == null) {
			holder.item1Layout.setVisibility(View.VISIBLE);
			holder.item2Layout.setVisibility(View.GONE);
			holder.item3Layout.setVisibility(View.GONE);
			// Listeners are replaced on every bind because the view may have been bound to another
			// row before; the captured position is this row's index.
			holder.item1Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectCallback.onSelect(position, 0);
				}
			});
			// Listeners on hidden cells are cleared so that a recycled view keeps no listener tied
			// to an earlier row.
			holder.item2Layout.setOnClickListener(null);
			holder.item3Layout.setOnClickListener(null);
			bindItem(bean[0], holder.item1Image, holder.item1Select);
		} else if(bean[0] != null && bean[1] != null && bean[2] == null) {
			holder.item1Layout.setVisibility(View.VISIBLE);
			holder.item2Layout.setVisibility(View.VISIBLE);
			holder.item3Layout.setVisibility(View.GONE);
			
			holder.item1Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectCallback.onSelect(position, 0);
				}
			});
			holder.item2Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectCallback.onSelect(position, 1);
				}
			});
			holder.item3Layout.setOnClickListener(null);
			bindItem(bean[0], holder.item1Image, holder.item1Select);
			bindItem(bean[1], holder.item2Image, holder.item2Select);
		} else if(bean[0] != null && bean[1] != null && bean[2] != null) {
			holder.item1Layout.setVisibility(View.VISIBLE);
			holder.item2Layout.setVisibility(View.VISIBLE);
			holder.item3Layout.setVisibility(View.VISIBLE);
			
			holder.item1Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectCallback.onSelect(position, 0);
				}
			});
			holder.item2Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectCallback.onSelect(position, 1);
				}
			});
			holder.item3Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectCallback.onSelect(position, 2);
				}
			});
			bindItem(bean[0], holder.item1Image, holder.item1Select);
			bindItem(bean[1], holder.item2Image, holder.item2Select);
			bindItem(bean[2], holder.item3Image, holder.item3Select);
		}
		
		return convertView;
	}
	
	/**
	 * Sets the slot's icon from bean.isSelect() and then asks the ImageLoader to put the bean's
	 * title picture into the cell image. The bean must be non-null, and every branch of getView
	 * only passes slots it has already checked.
	 */
	private void bindItem(CustomTitleItemBean bean, ImageView image,
			ImageView selectIcon) {
		if(bean.isSelect()) {
			selectIcon.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_cxb_benefits_select"));
		} else {
			selectIcon.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_cxb_benefits_unselect"));
		}
		
		mImageLoader.loadImage(bean.getTitlePicture(), image, true);
	}

	/**
	 * Holds the three cells' container, picture and selection icon, so the name lookups happen
	 * once per inflated view.
	 */
	class CustomTitleViewHolder {
		private View item1Layout;
		private View item2Layout;
		private View item3Layout;
		private ImageView item1Image;
		private ImageView item2Image;
		private ImageView item3Image;
		
		private ImageView item1Select;
		private ImageView item2Select;
		private ImageView item3Select;
	}
}
