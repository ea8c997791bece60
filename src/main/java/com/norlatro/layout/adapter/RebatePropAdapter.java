/*
 * Lists issued items by prop name and quantity only, one row per RebateIssueItemBean. setItems
 * swaps the backing list and notifies the list view. getView builds a row once per recycled view,
 * keeps its two text views in a holder tag, and rebinds both on each call.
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

public class RebatePropAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount calls size on it directly.
     */
    ArrayList<RebateIssueItemBean> items;
    private Context mContext;

    public RebatePropAdapter(ArrayList<RebateIssueItemBean> items, Context mContext) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.items = items;
        this.mContext = mContext;
    }

    /**
     * Keeps the given list by reference and makes the list view ask again for the count and the
     * rows.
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
        RebatePropViewHolder holder = null;

        if (convertView == null) {
            holder = new RebatePropViewHolder();

            convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_fafang_ffsb");

            holder.titleView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_ffsb_title");
            holder.numView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_ffsb_num");

            convertView.setTag(holder);
        } else {
            holder = (RebatePropViewHolder) convertView.getTag();
        }

        RebateIssueItemBean item = items.get(position);

        holder.titleView.setText(item.getPropName());
        // %d needs getPropNum to return an integer type, or format throws
        // IllegalFormatConversionException.
        holder.numView.setText(String.format("道具数量：%d", item.getPropNum()));

        return convertView;
    }

    class RebatePropViewHolder {
        TextView titleView;
        TextView numView;

        RebatePropViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
