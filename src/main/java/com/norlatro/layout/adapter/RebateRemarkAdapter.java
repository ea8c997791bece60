/*
 * Lists items with a prop name, a quantity and a remark, one row per RebateIssueItemBean. setItems
 * replaces the list and notifies the list view. getView builds the row layout once per recycled
 * view, caches its three text views in a holder set as the tag, and rebinds all three on each
 * call.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.welfare.RebateIssueItemBean;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class RebateRemarkAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount calls size on it directly.
     */
    ArrayList<RebateIssueItemBean> items;
    private Context mContext;

    public RebateRemarkAdapter(ArrayList<RebateIssueItemBean> items, Context mContext) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.items = items;
        this.mContext = mContext;
    }

    /**
     * Keeps the given list by reference and triggers a rebind of the visible rows.
     */
    public void setItems(ArrayList<RebateIssueItemBean> items) {
        this.items = items;
        notifyDataSetChanged();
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
        RebateRemarkViewHolder holder = null;

        // With no view to reuse, the row is built from its layout name; otherwise the holder comes
        // back from the tag. Either way every text must be set below.
        if (convertView == null) {
            holder = new RebateRemarkViewHolder();

            convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_fafang_ffz");

            holder.titleView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_ffz_title");
            holder.numView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_ffz_num");
            holder.remarkView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_dff_time");

            convertView.setTag(holder);
        } else {
            holder = (RebateRemarkViewHolder) convertView.getTag();
        }

        RebateIssueItemBean item = items.get(position);

        holder.titleView.setText(item.getPropName());
        // %d needs getPropNum to return an integer type, or format throws.
        holder.numView.setText(String.format("道具数量：%d", item.getPropNum()));
        // The remark is set as it is; a null remark leaves the text view empty.
        holder.remarkView.setText(item.getRemark());

        return convertView;
    }

    class RebateRemarkViewHolder {
        TextView titleView;
        TextView numView;
        TextView remarkView;

        RebateRemarkViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
