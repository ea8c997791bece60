/*
 * Lists the accounts in userNames as radio buttons and passes the chosen name, with the code given
 * to the constructor, to DialogManager.showResetPassword. Each button's id is its list index plus
 * one, and onClick turns a checked id back into an index by subtracting one. The back view and a
 * cancel both close the forgot-password flow and log in again with the saved account.
 */
package com.norlatro.layout.dialog.account;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.bean.UserName;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.storage.UserSession;

import java.util.ArrayList;

/**
 * 忘记密码：选择账号. The phone is bound to several accounts: the player picks the one whose
 * password to reset (the preselected one has isSelect "1").
 */
public class AccountChooseDialog extends BaseNothingDialog implements View.OnClickListener {
    private ArrayList<UserName> userNames;
    private String code;
    private RadioGroup accountGroup;
    private View backView;

    public AccountChooseDialog(Context context, ArrayList<UserName> userNames, String code) {
        super(context);
        setCancelable(true);
        this.userNames = userNames;
        this.code = code;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_account_choose");
    }

    @Override
    public void initContent() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        accountGroup = (RadioGroup) res.getWidgetView(mContentView, "mixsdk_account_choose_group");
        backView = res.getWidgetView(mContentView, "mixsdk_account_choose_iv_back");
        for (int i = 0; i < userNames.size(); i++) {
            RadioButton button = new RadioButton(mContext);
            // Ids start at 1 because RadioGroup reports -1 when nothing is checked; the third
            // account gets id 3 and maps back to index 2.
            button.setId(i + 1);
            button.setText(userNames.get(i).getName());
            accountGroup.addView(button);
            // If several entries are marked "1", each check() replaces the one before, so the last
            // marked entry ends up selected.
            if ("1".equals(userNames.get(i).getIsSelect())) {
                accountGroup.check(button.getId());
            }
        }
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogManager.getInstance().dismissForgotPassword();
                UserSession.reLoginWithSaved(mContext);
            }
        });
        backView.setOnClickListener(this);
        res.getWidgetView(mContentView, "mixsdk_account_choose_tv_confirm").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            DialogManager.getInstance().dismissForgotPassword();
            UserSession.reLoginWithSaved(mContext);
            return;
        }
        int checked = accountGroup.getCheckedRadioButtonId();
        // With nothing checked the id is -1, the range test fails, and confirm does nothing.
        if (checked >= 1 && checked <= userNames.size()) {
            DialogManager.getInstance().showResetPassword(mContext, userNames.get(checked - 1).getName(), code);
        }
    }
}
