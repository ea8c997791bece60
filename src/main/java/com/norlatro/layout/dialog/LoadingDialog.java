/*
 * A minimal progress dialog built from the mixsdk_dialog_loading_tip layout. The message is fixed
 * at construction and copied into its TextView in initContent.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;

/**
 * A spinner with a message while a request runs. The back key closes it unless the caller
 * turns that off with setCancelable(false).
 */
public class LoadingDialog extends BaseNothingDialog {
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
        // This is set in the constructor, so a later setCancelable call from the caller takes
        // effect over it.
        setCancelable(true);
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_loading_tip");
    }

    @Override
    public void initContent() {
        TextView messageView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_loading_tip_tv_msg");
        // There is no setter for the message, so changing the text means building a new dialog.
        messageView.setText(message);
    }
}
