/*
 * Shows an account name and password on a card whose confirm view only dismisses it. The class
 * holds no callback, so anything that must run afterwards has to hang off the dialog's dismiss
 * listener.
 */
package com.norlatro.layout.dialog.account;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;

/**
 * 账号信息卡：shows a newly registered account's name and password so the player can note them;
 * the register flow goes on when it is dismissed.
 */
public class AccountInfoDialog extends BaseNothingDialog {
    private String account;
    private String password;

    public AccountInfoDialog(Context context, String account, String password) {
        super(context);
        this.account = account;
        this.password = password;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_account_info");
    }

    @Override
    public void initContent() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        ((TextView) res.getWidgetView(mContentView, "mixsdk_account_info_tv_account")).setText("账号：" + account);
        ((TextView) res.getWidgetView(mContentView, "mixsdk_account_info_tv_passwd")).setText("密码：" + password);
        // setCancelable is not called here, so whether the back key closes the card is left to the
        // base class.
        res.getWidgetView(mContentView, "mixsdk_account_info_tv_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
