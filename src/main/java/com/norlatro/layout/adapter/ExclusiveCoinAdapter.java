/*
 * Shows exclusive-coin balances, one row per game, with the game name, a fixed label and the coin
 * count. Rows are built once from the named layout and reused through a view holder. Each bind
 * picks one of three left-flag backgrounds by position, so the colours repeat every three rows.
 */
package com.norlatro.layout.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.ExclusiveCoinInfo;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class ExclusiveCoinAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Must not be null, because getCount and getView use it directly.
     */
    ArrayList<ExclusiveCoinInfo> items;

    public ExclusiveCoinAdapter(Context context, ArrayList<ExclusiveCoinInfo> items) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mContext = context;
        this.items = items;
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

    @SuppressLint("Range")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExclusiveCoinViewHolder holder;

        // On first use the row is built and its child views are cached in a holder tag. Recycled
        // rows take the holder back from that tag.
        if (convertView == null) {
            holder = new ExclusiveCoinViewHolder();

            convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_adapter_exclusive_coin");

            holder.bodyLayout = (LinearLayout) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_llay_item_body");
            holder.leftFlagImage = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_iv_excoin_left_flag");
            holder.gameNameText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_item_gname");
            holder.coinNameText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_item_coin_name");
            holder.coinNumText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_item_coin_num");

            convertView.setTag(holder);
        } else {
            holder = (ExclusiveCoinViewHolder) convertView.getTag();
        }

        ExclusiveCoinInfo info = items.get(position);

        holder.gameNameText.setText(info.getPidName());
        holder.coinNameText.setText("专属币：");
        // The count is appended to a buffer followed by one space, so a count of 120 shows as "120
        // ". The buffer is passed to setText as a CharSequence.
        holder.coinNumText.setText(new StringBuffer().append(info.getCoinNum()).append(" "));
        // Position modulo 3 cycles the flag: positions 0, 3 and 6 get c1, positions 1, 4 and 7 get
        // c2, and positions 2, 5 and 8 get c3. Positions are never negative, so these branches
        // cover every row and a recycled row always has its background replaced.
        if (position % 3 == 0) {
            holder.leftFlagImage.setBackground(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_left_flag_c1"));
        } else if (position % 3 == 1) {
            holder.leftFlagImage.setBackground(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_left_flag_c2"));
        } else if (position % 3 == 2) {
            holder.leftFlagImage.setBackground(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_left_flag_c3"));
        }

        return convertView;
    }

    /**
     * Holds the views found when the row layout is built, so binding skips the name lookups.
     */
    class ExclusiveCoinViewHolder {
        LinearLayout bodyLayout;
        ImageView leftFlagImage;
        TextView gameNameText;
        TextView coinNameText;
        TextView coinNumText;

        ExclusiveCoinViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
