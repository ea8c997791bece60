/*
 * Feeds a ListView with recharge records. The first time a row is built, its layout and its six
 * TextViews are looked up by name through ReflectResource and kept in a RechargeViewHolder stored
 * as the row's tag. Recycled rows get that holder back from the tag, so the lookups run only once
 * per row. The list is held by reference and can be swapped whole through setData.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.RechargesInfo;

import java.util.ArrayList;

/**
 * 交易记录（充值记录）列表的adapter
 */
public class RechargesAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount and getItem call it directly; it is the caller's list, not
     * a copy.
     */
    private ArrayList<RechargesInfo> recharges;
    private final Context mContext;

    public RechargesAdapter(ArrayList<RechargesInfo> recharges, Context context) {
        this.recharges = recharges;
        this.mContext = context;
    }

    /**
     * 换成新的列表并刷新
     */
    public void setData(ArrayList<RechargesInfo> recharges) {
        // Swapping the reference and then notifying makes the ListView query getCount and getView
        // again against the new list. A list changed in place without a notify call would leave
        // the shown rows out of step.
        this.recharges = recharges;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recharges.size();
    }

    @Override
    public Object getItem(int position) {
        return recharges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list, not a record, and it
        // can point elsewhere after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is built and its
        // widgets are found once.
        if (convertView == null) {
            convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_adapter_item_recharge");
            holder = new RechargeViewHolder();
            holder.productText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_recharge_product");
            holder.amountText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_recharge_amount");
            holder.orderText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_recharge_order");
            holder.payText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_recharge_pay");
            holder.timeText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_recharge_time");
            holder.statusText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_recharge_status");
            // The tag ties the row to its holder, and the else branch depends on it to skip the
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (RechargeViewHolder) convertView.getTag();
        }
        RechargesInfo info = recharges.get(position);
        holder.productText.setText(info.getProductName());
        // %s prints whatever getAmount returns with the yuan sign after it, so a value that prints
        // as 6 is shown as 6元.
        holder.amountText.setText(String.format("%s元", info.getAmount()));
        holder.orderText.setText(String.format("订单号：%s", info.getOrderId()));
        holder.payText.setText(String.format("支付方式：%s", info.getPayName()));
        holder.timeText.setText(info.getCreateTime());
        holder.statusText.setText(info.getStatus());
        return convertView;
    }

    /**
     * Caches a row's widgets so each bind only sets text.
     */
    class RechargeViewHolder {
        TextView productText;
        TextView amountText;
        TextView orderText;
        TextView payText;
        TextView timeText;
        TextView statusText;
    }
}
