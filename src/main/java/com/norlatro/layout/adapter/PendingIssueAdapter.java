/*
 * Shows items waiting to be issued, one row per RebateIssueItemBean, with the prop name, the
 * quantity and the expected issue date. setItems swaps in a new list and notifies the list view.
 * The list view then rebinds rows through getView, using a view holder kept as each row's tag.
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

/**
 * 待发放的道具
 */
public class PendingIssueAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount calls size on it without a check.
     */
    ArrayList<RebateIssueItemBean> items;
    private Context mContext;

    public PendingIssueAdapter(ArrayList<RebateIssueItemBean> items, Context mContext) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.items = items;
        this.mContext = mContext;
    }

    /**
     * Keeps the given list by reference. notifyDataSetChanged makes the list view ask again for
     * the count and the rows.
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
        PendingIssueViewHolder holder = null;

        if (convertView == null) {
            holder = new PendingIssueViewHolder();

            convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_fafang_dff");

            holder.titleView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_dff_title");
            holder.numView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_dff_num");
            holder.timeView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_dff_time");

            convertView.setTag(holder);
        } else {
            holder = (PendingIssueViewHolder) convertView.getTag();
        }

        RebateIssueItemBean item = items.get(position);

        holder.titleView.setText(item.getPropName());
        // %d accepts only integer types, so getPropNum must return one or format throws. A
        // quantity of 5 shows the label followed by 5.
        holder.numView.setText(String.format("道具数量：%d", item.getPropNum()));
        // %s renders a null date as the word null.
        holder.timeView.setText(String.format("预计发放：%s", item.getIssueDate()));

        return convertView;
    }

    class PendingIssueViewHolder {
        TextView titleView;
        TextView numView;
        TextView timeView;

        PendingIssueViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
