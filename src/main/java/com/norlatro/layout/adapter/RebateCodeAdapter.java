/*
 * Shows issued items. Rows with issue type 3 get a copy button that puts the activation code on
 * the clipboard and shows it in a message; all other rows show a send-email button instead.
 * setItems replaces the list and notifies the list view, and getView rebinds each recycled row
 * through its view holder.
 */
package com.norlatro.layout.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.welfare.RebateIssueItemBean;
import com.norlatro.layout.manager.DialogManager;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class RebateCodeAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount and the copy handler read it directly.
     */
    ArrayList<RebateIssueItemBean> items;
    private Context mContext;

    public RebateCodeAdapter(ArrayList<RebateIssueItemBean> items, Context mContext) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.items = items;
        this.mContext = mContext;
    }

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

    /**
     * position is final so the copy handler can capture it. The handler reads items at click time,
     * so after setItems it looks up that position in the new list.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RebateCodeViewHolder holder = null;

        if (convertView == null) {
            holder = new RebateCodeViewHolder();

            convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_fafang_ffcg");

            holder.titleView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_ffcg_title");
            holder.numView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_ffcg_num");
            holder.timeView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_dff_time");
            holder.copyButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_dff_copy");
            holder.sendEmailButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_fafang_dff_sendemail");


            convertView.setTag(holder);
        } else {
            holder = (RebateCodeViewHolder) convertView.getTag();
        }

        RebateIssueItemBean item = items.get(position);

        holder.titleView.setText(item.getPropName());
        holder.numView.setText(String.format("道具数量：%d", item.getPropNum()));
        holder.timeView.setText(item.getUpdateTime());

        // 发放类型3：激活码，可复制；其他显示发送邮件
        if (item.getIssueType() == 3) {
            // Both buttons are set in each branch because rows are recycled. Without this, a row
            // once bound to type 3 would keep showing the copy button.
            holder.copyButton.setVisibility(View.VISIBLE);
            holder.sendEmailButton.setVisibility(View.GONE);

            // A new listener is attached on each bind, so it captures this row's position.
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                    String code = items.get(position).getActivationCodes();

                    // The code goes on the clipboard as plain text under the label "Label".
                    ClipData clip = ClipData.newPlainText("Label", code);

                    // If the clipboard service is not available, nothing is copied and no message
                    // appears.
                    if (cmb != null) {
                        cmb.setPrimaryClip(clip);

                        DialogManager.getInstance().showMessage(mContext, "激活码为：" + code);
                    }
                }
            });
        } else {
            holder.copyButton.setVisibility(View.GONE);
            holder.sendEmailButton.setVisibility(View.VISIBLE);

            // Clearing the listener stops a recycled row from keeping the copy handler of an
            // earlier type-3 item, even though the button is hidden.
            holder.copyButton.setOnClickListener(null);
        }

        return convertView;
    }

    class RebateCodeViewHolder {
        TextView titleView;
        TextView numView;
        TextView timeView;
        TextView copyButton;
        TextView sendEmailButton;

        RebateCodeViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
