/*
 * Shows a list of vouchers, one row per VoucherInfo, with a status icon, amount, name, end time,
 * usable scope and minimum-spend line. getView inflates the row layout through ReflectResource
 * only when no recycled view is given. It keeps the looked-up widgets in a holder stored in the
 * view tag, then fills every widget from the voucher at that position. setVouchers swaps the list
 * and refreshes the view.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.VoucherInfo;
import com.norlatro.layout.util.DateUtils;

import java.util.ArrayList;

public class VoucherAdapter extends BaseAdapter{
	/**
	 * Stored by reference. getCount, getItem and getView all read it, so it must be non-null
	 * whenever the list is drawn.
	 */
	ArrayList<VoucherInfo> vouchers;
	Context mContext;
	public VoucherAdapter(ArrayList<VoucherInfo> vouchers, Context mContext){
		this.vouchers = vouchers;
		this.mContext = mContext;
		
	}
	/**
	 * Replaces the backing list and calls notifyDataSetChanged so the list rebuilds its rows.
	 */
	public void setVouchers(ArrayList<VoucherInfo> vouchers){
		this.vouchers = vouchers;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return vouchers.size();
	}

	@Override
	public Object getItem(int i) {
		return vouchers.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoucherViewHolder holder;
		// A null convertView means no row is free for reuse, so the layout is inflated and its six
		// widgets are looked up once by name. Otherwise the holder saved in the tag is reused.
		if(null == convertView){
			holder = new VoucherViewHolder();
			convertView = ReflectResource.getInstance(this.mContext).getLayoutView("mixsdk_adapter_item_voucher");
			holder.moneyText = ((TextView)ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_tv_voucher_money"));
			holder.nameText = ((TextView)ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_tv_name"));
			holder.timeText = ((TextView)ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_tv_time"));
			holder.areaText = ((TextView)ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_tv_usearea"));
			holder.minimumText = ((TextView)ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_tv_minimum"));
			holder.statusIcon = ((ImageView)ReflectResource.getInstance(this.mContext).getWidgetView(convertView, "mixsdk_iv_stauts"));
			convertView.setTag(holder);
		}else{
			holder = (VoucherViewHolder)convertView.getTag();
		}
		VoucherInfo voucher = this.vouchers.get(position);
		// Every branch sets the icon's visibility because the row may be recycled from another
		// voucher. Statuses 3 and 11 share the used icon, 4 and 12 share the expired icon, and 2 or
		// any unlisted status hides the icon.
		if (voucher.getVoucherStatus() == 1) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(ReflectResource.getInstance(this.mContext).getDrawableId("mixsdk_ic_subscript_unused"));
		} else if (voucher.getVoucherStatus() == 2) {
			holder.statusIcon.setVisibility(View.GONE);
		} else if (voucher.getVoucherStatus() == 3) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(ReflectResource.getInstance(this.mContext).getDrawableId("mixsdk_ic_subscript_used"));
		} else if (voucher.getVoucherStatus() == 4) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(ReflectResource.getInstance(this.mContext).getDrawableId("mixsdk_ic_subscript_expired"));
		} else if (voucher.getVoucherStatus() == 11) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(ReflectResource.getInstance(this.mContext).getDrawableId("mixsdk_ic_subscript_used"));
		} else if (voucher.getVoucherStatus() == 12) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(ReflectResource.getInstance(this.mContext).getDrawableId("mixsdk_ic_subscript_expired"));
		} else if (voucher.getVoucherStatus() == 13) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(ReflectResource.getInstance(this.mContext).getDrawableId("mixsdk_ic_subscript_useing"));
		} else if (voucher.getVoucherStatus() == 14) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(ReflectResource.getInstance(this.mContext).getDrawableId("mixsdk_ic_subscript_future"));
		} else {
			holder.statusIcon.setVisibility(View.GONE);
		}

		// String.valueOf turns the numeric amount into text before display.
		holder.moneyText.setText(String.valueOf(voucher.getTypeAmount()));
		holder.nameText.setText(voucher.getTypeName());

		// The end time is formatted by DateUtils.formatDateTime and placed after a fixed label.
		holder.timeText.setText(new StringBuffer().append("截至:").append(DateUtils.formatDateTime(voucher.getTypeEtime())));

		holder.areaText.setText(new StringBuffer().append("适用范围:").append(voucher.getTypeSid()));
		// A positive minimum is wrapped in the spend-threshold phrase, so a minimum of 50 reads
		// 满50元可用. Zero or less shows the no-threshold text 无门槛 instead.
		if (voucher.getTypeMinimum() > 0) {
			holder.minimumText.setText(new StringBuffer().append("满").append(voucher.getTypeMinimum()).append("元可用"));
		} else {
			holder.minimumText.setText("无门槛");
		}
		
		return convertView;
	}
	
	/**
	 * Caches the six row widgets so a recycled row skips the name-based lookups through
	 * ReflectResource.
	 */
	class VoucherViewHolder{
		TextView moneyText;
		TextView nameText;
		TextView timeText;
		TextView areaText;
		TextView minimumText;
		ImageView statusIcon;
	}
}
