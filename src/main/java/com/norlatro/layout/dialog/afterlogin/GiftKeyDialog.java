/*
 * Shows a single dialog built from a layout that is looked up by name through ReflectResource.
 * initContent fills that layout with the three constructor values and wires up the copy and close
 * buttons. initContent reads every widget out of mContentView, so it depends on that field already
 * holding the view that getContentView returned.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * Shows a claimed gift's code and how to use it; the code can be copied. Closing reports 1 to the
 * callback so the gift list refreshes.
 */
public class GiftKeyDialog extends BaseNothingDialog {
    /**
     * Shown and copied exactly as passed in, with no trimming or null check.
     */
    private String giftKey;
    private String giftMethod;
    private ActionCallBack closeCallBack;

    public GiftKeyDialog(Context context, String giftKey, String giftMethod, ActionCallBack closeCallBack) {
        super(context);
        this.giftKey = giftKey;
        this.giftMethod = giftMethod;
        this.closeCallBack = closeCallBack;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_gift_key");
    }

    @Override
    public void initContent() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        ((TextView) res.getWidgetView(mContentView, "mixsdk_gift_key_tv_key")).setText(giftKey);
        TextView methodView = (TextView) res.getWidgetView(mContentView, "mixsdk_gift_key_tv_method");
        // A null or empty method leaves the line blank instead of showing the label with nothing
        // after it.
        methodView.setText(TextUtils.isEmpty(giftMethod) ? "" : "使用方法：" + giftMethod);
        res.getWidgetView(mContentView, "mixsdk_gift_key_tv_copy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // getSystemService can return null. In that case the tap does nothing, and no
                // toast appears.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("Label", giftKey));
                    ToastUtils.show("(MixSDK)礼包码已复制");
                }
            }
        });
        res.getWidgetView(mContentView, "mixsdk_gift_key_tv_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback fires. closeCallBack is called
                // without a null check, so it must be non-null. It always receives code 1 with
                // null data, so the data carries nothing.
                dismiss();
                closeCallBack.onActionResult(1, null);
            }
        });
    }
}
