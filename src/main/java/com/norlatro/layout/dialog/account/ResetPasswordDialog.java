/*
 * Asks twice for a new password for one account and sends it, with the code from the
 * forgot-password flow, through RegisterTask.resetPassword. The password must pass
 * FormValidator.checkPassword and must equal the confirmation exactly. On success the whole
 * forgot-password flow is closed before the login dialog opens. The back view and a cancel both
 * close that flow and log in again with the saved account, and a pending request is cancelled when
 * the dialog leaves the window.
 */
package com.norlatro.layout.dialog.account;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.task.RegisterTask;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.SystemUtils;

/**
 * 忘记密码：第二步. Sets a new password for one account bound to the phone, with the SMS code of
 * step one; success opens the login page filled with the account and the new password.
 */
public class ResetPasswordDialog extends BaseNothingDialog implements View.OnClickListener {
    private String account;
    private String code;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private View backView;
    private View confirmView;
    private RegisterTask resetTask;

    public ResetPasswordDialog(Context context, String account, String code) {
        super(context);
        setCancelable(true);
        this.account = account;
        this.code = code;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_reset_password");
    }

    @Override
    public void initContent() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        ((TextView) res.getWidgetView(mContentView, "mixsdk_reset_tv_account")).setText("账号：" + account);
        passwordEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_reset_et_passwd");
        confirmEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_reset_et_passwd_confirm");
        backView = res.getWidgetView(mContentView, "mixsdk_reset_iv_back");
        confirmView = res.getWidgetView(mContentView, "mixsdk_reset_tv_confirm");
        FormValidator.setNoSpaceFilter(passwordEdit);
        FormValidator.setNoSpaceFilter(confirmEdit);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogManager.getInstance().dismissForgotPassword();
                UserSession.reLoginWithSaved(mContext);
            }
        });
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemUtils.hideKeyboard(mContext, passwordEdit);
        if (v == backView) {
            DialogManager.getInstance().dismissForgotPassword();
            UserSession.reLoginWithSaved(mContext);
            return;
        }
        final String password = passwordEdit.getText().toString();
        // An empty tip means the password is accepted; any other text is the reason shown to the
        // player.
        String errTip = FormValidator.checkPassword(password);
        if (!TextUtils.isEmpty(errTip)) {
            ToastUtils.show(errTip);
            return;
        }
        // The two fields are compared exactly with no trimming, so any difference between them
        // counts as a mismatch.
        if (!password.equals(confirmEdit.getText().toString())) {
            ToastUtils.show("(MixSDK)两次密码不一致");
            return;
        }
        DialogManager.getInstance().showLoadingDialog(mContext, "加载中...");
        // A new confirm tap cancels any request still running before the next one is built.
        if (resetTask != null) {
            resetTask.cancel();
        }
        resetTask = new RegisterTask(mContext);
        resetTask.resetPassword(account, code, password, new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                // On failure only the loading dialog closes, and the form stays so the player can
                // try again.
                DialogManager.getInstance().dismissLoadingDialog();
                if (resultCode == 1) {
                    ToastUtils.show("(MixSDK)密码重置成功");
                    // Closing the forgot-password flow before opening login leaves only the login
                    // page on screen.
                    DialogManager.getInstance().dismissForgotPassword();
                    DialogManager.getInstance().showLoginDialog(mContext, account, password);
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A request still running when the dialog leaves the window is cancelled here.
        if (resetTask != null) {
            resetTask.cancel();
        }
    }
}
