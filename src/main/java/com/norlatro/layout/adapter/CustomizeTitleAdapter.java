/*
 * Binds a list of customize-title applications to list rows: each row shows the title name, the
 * example text, the apply time and a status icon, and shows the rejection reason only for status
 * 2. getView follows the view-holder pattern. It builds a row and its holder once, then rebinds
 * every field on each call. Tapping the title picture opens a preview of that item's picture
 * through DialogManager.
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
import com.norlatro.layout.bean.welfare.CustomizeTitleItemInfo;
import com.norlatro.layout.manager.DialogManager;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class CustomizeTitleAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Held by reference with no setter. It must not be null, because getCount calls size on it
     * directly.
     */
    ArrayList<CustomizeTitleItemInfo> items;

    private ImageLoader mImageLoader;

    public CustomizeTitleAdapter(Context context, ArrayList<CustomizeTitleItemInfo> items) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mContext = context;
        this.items = items;
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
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
        // The position doubles as the id, so ids do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CustomizeTitleViewHolder holder;

        // A null convertView means there is no row to reuse. The row layout is then built by
        // resource name, and its child views are looked up once and kept in a holder set as the
        // view's tag. The else branch reads that holder back for recycled rows.
        if (convertView == null) {
            holder = new CustomizeTitleViewHolder();

            convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_customize_title");

            holder.serviceNameText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_welfare_service_name");
            holder.titleImage = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_iv_title");
            holder.titleExampleText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_title_example");
            holder.applyTimeText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_welfare_apply_time");
            holder.remarkText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_welfare_err_msg");
            holder.tempText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_temp001");
            holder.statusImage = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_iv_welfare_status");

            convertView.setTag(holder);
        } else {
            holder = (CustomizeTitleViewHolder) convertView.getTag();
        }

        CustomizeTitleItemInfo item = items.get(position);

        holder.serviceNameText.setText(item.getTitleName());
        holder.titleExampleText.setText(item.getTitleTempName());
        holder.applyTimeText.setText(item.getApplyTime());
        // The text is set for every row but made visible only for status 2 below. Joining with a
        // null remark gives the word null after the prefix.
        holder.remarkText.setText("原因：" + item.getRemark());

        // Both texts are hidden first because rows are recycled. Without this, a row last bound to
        // a rejected item would keep its reason showing for an item with another status.
        holder.tempText.setVisibility(View.GONE);
        holder.remarkText.setVisibility(View.GONE);

        //0待审核，1已通过，2已驳回，3已发放
        if ((item.getStatus() == 0)) {
            holder.statusImage.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_welfare_status_dsh"));
        } else if (item.getStatus() == 1) {
            holder.statusImage.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_welfare_status_ytg"));
        } else if (item.getStatus() == 2) {
            holder.tempText.setVisibility(View.VISIBLE);
            holder.remarkText.setVisibility(View.VISIBLE);
            holder.statusImage.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_welfare_status_ybh"));
        } else if (item.getStatus() == 3) {
            holder.statusImage.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_welfare_status_yff"));
        } else {
            // Any status outside 0 to 3 falls back to the same icon as status 0.
            holder.statusImage.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_welfare_status_dsh"));
        }

        // 标题图片
        mImageLoader.loadImage(item.getTitlePicture(), holder.titleImage, true);

        // The position is stored on the image under its own view ID as the tag key, and each bind
        // overwrites it. The click handler reads it at tap time, so a recycled image reports the
        // item it now shows.
        holder.titleImage.setTag(ReflectResource.getInstance(mContext).getWidgetViewID("mixsdk_iv_title"), position);
        holder.titleImage.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Only the tapped item's picture goes into the list, so the preview gets a
                // one-element list with 0 as the index argument.
                int position = (int) holder.titleImage.getTag(ReflectResource.getInstance(mContext).getWidgetViewID("mixsdk_iv_title"));
                ArrayList<String> strings = new ArrayList<>();
                strings.add(items.get(position).getTitlePicture());
                DialogManager.getInstance().showImagePreview(mContext, 0, strings);
            }
        });

        return convertView;
    }

    /**
     * Caches the child views found when the row is first built, so recycled rows skip the lookups.
     * tempText and remarkText are always shown or hidden together.
     */
    class CustomizeTitleViewHolder {
        TextView serviceNameText;
        ImageView titleImage;
        TextView titleExampleText;
        TextView applyTimeText;
        TextView remarkText;
        TextView tempText;
        ImageView statusImage;

        CustomizeTitleViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
