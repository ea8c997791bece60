/*
 * Binds welfare-center items to list rows. A new row has its layout and four widgets found by name
 * once and cached in a WelfareViewHolder tag. Every bind then fills the time and type text, shows
 * or hides the finished icon, and writes the name either plain or with a small image marker after
 * it. Because getWelfares hands out the same list the adapter reads, changes made through it
 * appear once the list is notified.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.welfare.WelfareCenterItemBean;

import java.util.ArrayList;

/**
 * Adapter for welfare center rows. It keeps the caller's list by reference.
 */
public class WelfareCenterAdapter extends BaseAdapter {
	/**
	 * Package-private, so code in this package can read or replace it directly; getCount and
	 * getItem read it afresh on every call.
	 */
	ArrayList<WelfareCenterItemBean> welfares;
	private Context mContext;

	public WelfareCenterAdapter(ArrayList<WelfareCenterItemBean> welfares, Context context) {
		this.welfares = welfares;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return this.welfares.size();
	}

	@Override
	public Object getItem(int position) {
		return this.welfares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WelfareViewHolder holder;
		// No view to reuse, so a new holder and row are built and the widgets are looked up once.
		if (null == convertView) {
			holder = new WelfareViewHolder();
			convertView = ReflectResource.getInstance(this.mContext).getLayoutView("mixsdk_item_welfare_center");
			holder.nameText = ((TextView) ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_tv_welfare_name"));
			holder.timeText = ((TextView) ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_tv_welfare_time"));
			holder.typeText = ((TextView) ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_tv_welfare_type"));
			holder.statusIcon = ((ImageView) ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_tv_welfare_status"));
			convertView.setTag(holder);
		} else {
			holder = (WelfareViewHolder) convertView.getTag();
		}
		// Binding always overwrites time and type, but the icon and name are set only for the flag
		// values handled below.
		WelfareCenterItemBean welfare = this.welfares.get(position);

		holder.timeText.setText(welfare.getActiveTimeType());
		holder.typeText.setText(welfare.getActiveTypeName());
		// Finish flag 0 hides the status icon and 1 shows it.
		if (welfare.getFinishFlag() == 0)
			holder.statusIcon.setVisibility(View.GONE);
		else if (welfare.getFinishFlag() == 1) {
			// Flag values other than 0 and 1 reach neither branch, so a reused row keeps the icon
			// visibility left by its previous item.
			holder.statusIcon.setVisibility(View.VISIBLE);
		}

		// Apply flag 0 shows the plain name. Flag 1 adds a small image marker after the name.
		if (welfare.getApplyFlag() == 0)
			holder.nameText.setText(welfare.getActiveName());
		else if (welfare.getApplyFlag() == 1) {
			// A space is appended so the image span can replace that last character and leave the
			// name whole. For example, "Abc" becomes "Abc " of length 4, and the span covers index
			// 3 to 4.
			String name = welfare.getActiveName();
			SpannableString ss = new SpannableString(name + " ");
			// The appended space makes leng at least 1, so leng - 1 is a valid start even for an
			// empty name.
			int leng = ss.length();
			// A Drawable's bounds start at zero size, and ImageSpan draws at those bounds, which
			// is why explicit bounds are set next.
			Drawable drawable = ReflectResource.getInstance(this.mContext).getDrawable("mixsdk_ic_small_red");
			// The marker is drawn at a fixed 17 by 30 pixels, whatever the screen density.
			drawable.setBounds(0, 0, 17, 30);
			// ALIGN_BASELINE places the marker's bottom on the text baseline rather than on the
			// line's lowest point.
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			// With INCLUSIVE_EXCLUSIVE, text inserted at the span's start would join the span, but
			// text added after its end would not.
			ss.setSpan(span, leng - 1, leng, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.nameText.setText(ss);
		}

		return convertView;
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public ArrayList<WelfareCenterItemBean> getWelfares() {
		return this.welfares;
	}

	/**
	 * Holds one row's widgets; the status widget is an ImageView, unlike the other three.
	 */
	class WelfareViewHolder {
		TextView nameText;
		TextView timeText;
		TextView typeText;
		ImageView statusIcon;

		WelfareViewHolder() {
		}
	}
}
