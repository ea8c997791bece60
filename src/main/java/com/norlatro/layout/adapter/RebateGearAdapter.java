/*
 * Shows a list of rebate tiers, turning each RebateGearItemBean into one of three row layouts
 * chosen by the bean's own adapter item type. getView picks a builder by that type. Each builder
 * inflates its layout through ReflectResource only when no recycled view is passed, keeps a holder
 * in the view tag, and hands the bean to bindGear for the shared price and action widgets before
 * filling its own fields. Taps on the request and check labels go to the two ActionCallBack
 * instances given at construction. setGears replaces the list and refreshes the view.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.welfare.RebateGearItemBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RebateGearAdapter extends BaseAdapter {

    /**
     * The list passed in is stored as-is, and getCount and getGear read it directly.
     */
    private List<RebateGearItemBean> gears;
    private Context mContext;

    /**
     * Receives the tapped bean when a row's request label is clicked, and checkCallback does the
     * same for the check label. Both are called with 1 as the first argument, so the two callbacks
     * are told apart only by which one fires.
     */
    private ActionCallBack requestCallback;
    private ActionCallBack checkCallback;

    public RebateGearAdapter(Context mContext, List<RebateGearItemBean> gears, ActionCallBack requestCallback, ActionCallBack checkCallback) {
        this.mContext = mContext;
        this.gears = gears;
        this.requestCallback = requestCallback;
        this.checkCallback = checkCallback;
    }

    /**
     * Builds rows of item type 0. A recycled view is reused without inflating again. The
     * instanceof test means a view whose tag is not a JustLineHolder is returned without binding.
     */
    private View buildJustLineView(int position, View cv, ViewGroup parent) {
        View v = cv;
        if (v == null) {
            v = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_act_detail_just_line");
            JustLineHolder holder = new JustLineHolder(v);
            v.setTag(holder);
        }
        if (v != null && v.getTag() instanceof JustLineHolder) {
            JustLineHolder holder = (JustLineHolder) v.getTag();
            RebateGearItemBean gear = getGear(position);
            bindGear(gear, holder);
        }
        return v;
    }

    /**
     * Sets the widgets that all three layouts share. Because rows are recycled, each optType
     * branch from 0 to 5 sets the visibility of all four action labels explicitly, so a row does
     * not keep state from the bean it showed before.
     */
    private void bindGear(final RebateGearItemBean gear, RebateGearBaseHolder holder) {

        // A gear amount equal to the string "-1" puts the activity type name in the price slot and
        // hides the currency label. Any other amount is shown as the price, with the currency
        // label visible.
        if ("-1".equals(gear.getGearAmount())) {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.yuanText.setVisibility(View.GONE);
            holder.priceText.setText(gear.getActiveTypeName());
        } else {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.yuanText.setVisibility(View.VISIBLE);
            holder.priceText.setText(gear.getGearAmount());
        }
        int optType = gear.getOptType();
        // optType chooses the offered action: 0 shows only the pending label, 1 the request label,
        // 2 the check label, 3 both check and request, 4 only the bought label, and 5 hides all
        // four.
        if (optType == 0) {
            holder.checkText.setVisibility(View.GONE);
            holder.requestText.setVisibility(View.GONE);
            holder.pendingText.setVisibility(View.VISIBLE);
            holder.boughtText.setVisibility(View.GONE);
        } else if (optType == 1) {
            holder.checkText.setVisibility(View.GONE);
            holder.requestText.setVisibility(View.VISIBLE);
            holder.pendingText.setVisibility(View.GONE);
            holder.boughtText.setVisibility(View.GONE);
            // A positive unapplied count is appended to the request label through StringUtils, so
            // a count of 3 gives the label followed by formatCountHidingSingle(3). Zero or a
            // negative count leaves the bare label.
            if (gear.getUnApplyCount() > 0) {
                holder.requestText.setText("申请" + StringUtils.formatCountHidingSingle(gear.getUnApplyCount()));
            } else {
                holder.requestText.setText("申请");
            }
            // The listener captures the gear from this bind and is set again on every rebind, so a
            // recycled row reports the bean it currently shows.
            holder.requestText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCallback.onActionResult(1, gear);
                }
            });
        } else if (optType == 2) {
            holder.checkText.setVisibility(View.VISIBLE);
            holder.requestText.setVisibility(View.GONE);
            holder.pendingText.setVisibility(View.GONE);
            holder.boughtText.setVisibility(View.GONE);
            holder.checkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkCallback.onActionResult(1, gear);
                }
            });
        } else if (optType == 3) {
            holder.checkText.setVisibility(View.VISIBLE);
            holder.requestText.setVisibility(View.VISIBLE);
            holder.pendingText.setVisibility(View.GONE);
            holder.boughtText.setVisibility(View.GONE);
            if (gear.getUnApplyCount() > 0) {
                holder.requestText.setText("申请" + StringUtils.formatCountHidingSingle(gear.getUnApplyCount()));
            } else {
                holder.requestText.setText("申请");
            }
            holder.checkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkCallback.onActionResult(1, gear);
                }
            });
            holder.requestText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCallback.onActionResult(1, gear);
                }
            });
        } else if (optType == 4) {
            holder.checkText.setVisibility(View.GONE);
            holder.requestText.setVisibility(View.GONE);
            holder.pendingText.setVisibility(View.GONE);
            holder.boughtText.setVisibility(View.VISIBLE);
        } else if (optType == 5) {
            holder.checkText.setVisibility(View.GONE);
            holder.requestText.setVisibility(View.GONE);
            holder.pendingText.setVisibility(View.GONE);
            holder.boughtText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds rows of item type 1. These add four issue-status counts and a tappable status area to
     * the shared widgets.
     */
    private View buildFafangStatusView(int position, View cv, ViewGroup parent) {
        View v = cv;
        if (v == null) {
            v = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_act_detail_and_fafang_status");
            FafangStatusHolder holder = new FafangStatusHolder(v);
            v.setTag(holder);
        }
        // Binding is skipped when the tag is not a FafangStatusHolder; the view is then returned
        // untouched.
        if (v != null && v.getTag() instanceof FafangStatusHolder) {
            FafangStatusHolder holder = (FafangStatusHolder) v.getTag();
            RebateGearItemBean gear = getGear(position);
            bindGear(gear, holder);

            // 活动类型 12 和 18 不显示未发放数量
            if (gear.getActiveType() == 12 || gear.getActiveType() == 18) {
                holder.unIssueText.setVisibility(View.GONE);
            } else {
                holder.unIssueText.setVisibility(View.VISIBLE);
                holder.unIssueText.setText(StringUtils.formatCountWithParens(gear.getUnIssueCount()));
            }
            // The in-progress, success and failure counts are shown for every activity type.
            holder.ingText.setText(StringUtils.formatCountWithParens(gear.getIngIssueCount()));

            holder.successText.setText(StringUtils.formatCountWithParens(gear.getSuccessIssueCount()));
            holder.failText.setText(StringUtils.formatCountWithParens(gear.getFailIssueCount()));

            // Tapping the status area opens the issue-status dialog through DialogManager, without
            // passing the bean.
            holder.fafangStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getInstance().showIssueStatus(mContext);
                }
            });
        }
        return v;
    }

    /**
     * Builds rows of item type 2. These add one line with the approved and rejected review counts.
     */
    private View buildQfgmView(int position, View cv, ViewGroup parent) {
        View v = cv;
        if (v == null) {
            v = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_act_detail_qfgm");
            QfgmHolder holder = new QfgmHolder(v);
            v.setTag(holder);
        }
        if (v != null && v.getTag() instanceof QfgmHolder) {
            QfgmHolder holder = (QfgmHolder) v.getTag();
            RebateGearItemBean gear = getGear(position);
            bindGear(gear, holder);

            // Both counts pass through formatCountWithParens and go into a single format string,
            // separated by two spaces.
            holder.verifyStatusText.setText(String.format("审核通过：%s  审核驳回：%s", StringUtils.formatCountWithParens(gear.getCheckSuccessCount()), StringUtils.formatCountWithParens(gear.getCheckFailCount())));
        }
        return v;
    }

    /**
     * Replaces the backing list and calls notifyDataSetChanged so the list asks again for the
     * count and the row views.
     */
    public void setGears(ArrayList<RebateGearItemBean> gears) {
        this.gears = gears;
        this.notifyDataSetChanged();
    }

    /**
     * Indexes straight into the list, so the position must be between 0 and getCount() minus 1.
     */
    public RebateGearItemBean getGear(int position) {
        return gears.get(position);
    }

    @Override
    public int getCount() {
        return gears.size();
    }

    @Override
    public Object getItem(int position) {
        return getGear(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order, not the identity of a bean.
        return position;
    }

    /**
     * The bean decides its own layout, so the value must be 0, 1 or 2 to match getViewTypeCount
     * and the switch in getView.
     */
    @Override
    public int getItemViewType(int position) {
        RebateGearItemBean gear = getGear(position);
        return gear.getAdapterItemType();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return. The list view keeps
        // a separate recycle pool for each type, which lets each builder expect convertView to
        // come from its own layout.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        // Each case passes convertView to the builder for the same type, relying on the list view
        // to hand back only views of that type.
        switch (getItemViewType(position)) {
            case 0:
                v = buildJustLineView(position, convertView, parent);
                break;
            case 1:
                v = buildFafangStatusView(position, convertView, parent);
                break;
            case 2:
                v = buildQfgmView(position, convertView, parent);
                break;
        }
        return v;
    }

    /**
     * Looks up the six shared widgets in the type-0 layout by resource name at run time through
     * ReflectResource.
     */
    private class JustLineHolder extends RebateGearBaseHolder {

        public JustLineHolder(View v) {
            priceText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_just_line_price");
            yuanText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_just_line_yuan");
            checkText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_just_line_check");
            requestText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_just_line_request");
            pendingText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_just_line_wdb");
            boughtText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_just_line_ybgm");
        }
    }

    /**
     * Adds the issue-status count labels and their clickable container to the shared widgets for
     * the type-1 layout.
     */
    private class FafangStatusHolder extends RebateGearBaseHolder {
        public TextView unIssueText;
        public TextView ingText;
        public TextView successText;
        public TextView failText;
        private LinearLayout fafangStatusLayout;

        public FafangStatusHolder(View v) {
            fafangStatusLayout = (LinearLayout) ReflectResource.getInstance(mContext).getWidgetView(v,
                    "mixsdk_item_act_detail_and_fafang_status_fafang_status");
            priceText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_price");
            yuanText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_yuan");
            checkText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_check");
            requestText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_request");
            pendingText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_wdb");
            boughtText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_ybgm");
            unIssueText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_num_dff");
            ingText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_num_ffz");
            successText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_num_ffcg");
            failText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_and_fafang_status_num_ffsb");
        }
    }

    /**
     * Adds the review-status line to the shared widgets for the type-2 layout.
     */
    private class QfgmHolder extends RebateGearBaseHolder {
        public TextView verifyStatusText;

        public QfgmHolder(View v) {
            priceText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_qfgm_price");
            yuanText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_qfgm_yuan");
            checkText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_qfgm_check");
            requestText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_qfgm_request");
            pendingText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_qfgm_wdb");
            boughtText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_qfgm_ybgm");
            verifyStatusText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v, "mixsdk_item_act_detail_qfgm_verify_status");
        }
    }

    /**
     * Holds the fields common to all three holders, so bindGear can fill any of them. Each
     * subclass constructor assigns them from the widget names of its own layout.
     */
    private class RebateGearBaseHolder {
        public TextView priceText;
        public TextView yuanText;
        public TextView checkText;
        public TextView requestText;
        public TextView pendingText;
        public TextView boughtText;
    }

}
