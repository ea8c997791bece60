/*
 * Lists payment methods, each with an icon fetched by the image loader, a name and a selected
 * mark. A row is built once per recycled view, with its children kept in a holder. Each bind sets
 * the icon, the name and the mark's visibility from the PayInfo at that position.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.PayInfo;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class PayTypeAdapter extends BaseAdapter {

	Context context;
	ArrayList<PayInfo> list;
	private ImageLoader mImageLoader;

	public PayTypeAdapter(Context context, ArrayList<PayInfo> list) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		this.context = context;
		this.list = list;

		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayTypeViewHolder holder = null;

		if (convertView == null) {
			holder = new PayTypeViewHolder();
			convertView = ReflectResource.getInstance(context).getLayoutView(
					"mixsdk_item_pay_type");
			holder.payIcon = (ImageView) ReflectResource.getInstance(context)
					.getWidgetView(convertView, "mixsdk_item_pay_iv_type");
			holder.payNameText = (TextView) ReflectResource.getInstance(context)
					.getWidgetView(convertView, "mixsdk_item_pay_tv_name");
			holder.selectIcon = (ImageView) ReflectResource.getInstance(context)
					.getWidgetView(convertView, "mixsdk_item_pay_iv_select");

			convertView.setTag(holder);
		} else {
			holder = (PayTypeViewHolder) convertView.getTag();
		}

		mImageLoader.loadImage(list.get(position).getPayimg(),
				holder.payIcon, true);

		holder.payNameText.setText(list.get(position).getPayname());
		// The mark is hidden only when isSelect equals the string "0". Any other value, null
		// included, shows it, because equals is called on the literal.
		holder.selectIcon.setVisibility("0".equals(list.get(position).getIsSelect()) ? View.GONE
				: View.VISIBLE);

		return convertView;
	}

	class PayTypeViewHolder {
		ImageView payIcon, selectIcon;
		TextView payNameText;

		PayTypeViewHolder() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}
	}
}
