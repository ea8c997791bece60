/*
 * Builds one row per voucher straight into a LinearLayout, with no adapter, so every row is
 * inflated at once. Choosing a row or the "none" option runs select(). select() rewrites the
 * selection flag on the same PayVoucher objects the caller passed in and then reports the choice.
 * Closing with the close icon reports nothing and leaves the flags as they were.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.callback.function.SelectVoucherCallBack;
import com.norlatro.layout.util.DateUtils;

import java.util.List;

/**
 * The pay centre's voucher list. Only vouchers with use status "1" can be picked; the chosen one
 * is marked selected ("1") and handed back, "不使用代金券" hands back null.
 */
public class VoucherSelectDialog extends BaseNothingDialog {
    private List<PayVoucher> vouchers;
    /**
     * Used only to format the title. It plays no part in deciding which vouchers can be picked.
     */
    private double amount;
    private SelectVoucherCallBack callBack;

    public VoucherSelectDialog(Context context, List<PayVoucher> vouchers, double amount, SelectVoucherCallBack callBack) {
        super(context);
        setCancelable(true);
        this.vouchers = vouchers;
        this.amount = amount;
        this.callBack = callBack;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_voucher_select");
    }

    @Override
    public void initContent() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        TextView titleView = (TextView) res.getWidgetView(mContentView, "mixsdk_voucher_select_tv_title");
        LinearLayout listLayout = (LinearLayout) res.getWidgetView(mContentView, "mixsdk_voucher_select_layout_list");
        titleView.setText("选择代金券（订单金额" + DateUtils.formatNumber(amount) + "元）");
        // With a null list no rows are added, but the "none" and close views still work.
        if (vouchers != null) {
            // Declared final so that the click listener of each row can capture its own voucher.
            for (final PayVoucher voucher : vouchers) {
                View row = res.getLayoutView("mixsdk_item_voucher_select");
                ((TextView) res.getWidgetView(row, "mixsdk_item_voucher_tv_name")).setText(voucher.getType_name());
                ((TextView) res.getWidgetView(row, "mixsdk_item_voucher_tv_amount")).setText("-" + voucher.getType_amount() + "元");
                // The status is compared as a string, so a null or any other value produces a
                // disabled row.
                if ("1".equals(voucher.getVoucher_use_status())) {
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            select(voucher);
                        }
                    });
                } else {
                    // A disabled row gets no click listener and is drawn at 40% opacity.
                    row.setEnabled(false);
                    row.setAlpha(0.4f);
                }
                listLayout.addView(row);
            }
        }
        res.getWidgetView(mContentView, "mixsdk_voucher_select_tv_none").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(null);
            }
        });
        res.getWidgetView(mContentView, "mixsdk_voucher_select_iv_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Matches by reference (==), so chosen must be one of the objects in vouchers, or null.
     * Example: with three vouchers and the second chosen, the flags become "0", "1", "0". With
     * null, all three become "0". The flags are written before the callback runs, so the caller
     * already sees them.
     */
    private void select(PayVoucher chosen) {
        if (vouchers != null) {
            for (PayVoucher voucher : vouchers) {
                voucher.setIsSelect(voucher == chosen ? "1" : "0");
            }
        }
        dismiss();
        callBack.onSelectDataResult(chosen);
    }
}
