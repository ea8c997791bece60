/*
 * Takes a phone number, an SMS code and, when needed, the account password, then asks PhoneBindApi
 * to bind the phone to userInfo. onClick checks the phone number before both the get-code and the
 * confirm action, so neither request goes out with an empty or rejected number, while skip
 * bypasses every check. The SmsTask and the PhoneBindApi are each built on first use and kept for
 * later clicks. A successful bind writes the phone into both the given user and the session user
 * before dismissing.
 */
package com.norlatro.layout.dialog.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.request.PhoneBindApi;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.task.SmsTask;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.widget.TimeTextView;

/**
 * 绑定手机弹窗 after a registration or before a payment. Binding or skipping both dismiss it; the
 * caller's dismiss listener goes on with its flow. The account's password is asked for only when
 * the given user does not carry it. The requests show the server's message when they fail.
 */
public class BindPhoneDialog extends BaseNothingDialog implements View.OnClickListener {
    /**
     * May be null; the password field then stays visible and the typed password is sent.
     */
    private UserInfo userInfo;
    private boolean beforePay;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TimeTextView getCodeView;
    private TextView confirmView;
    private TextView skipView;
    private SmsTask smsTask;
    private PhoneBindApi phoneBindApi;

    public BindPhoneDialog(Context context, UserInfo userInfo, boolean beforePay) {
        super(context);
        this.userInfo = userInfo;
        this.beforePay = beforePay;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_bind_phone");
    }

    @Override
    public void initContent() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        TextView tipView = (TextView) res.getWidgetView(mContentView, "mixsdk_bind_phone_tv_tip");
        phoneEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_bind_phone_et_phone");
        codeEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_bind_phone_et_code");
        passwordEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_bind_phone_et_passwd");
        getCodeView = (TimeTextView) res.getWidgetView(mContentView, "mixsdk_bind_phone_tv_get_code");
        confirmView = (TextView) res.getWidgetView(mContentView, "mixsdk_bind_phone_tv_confirm");
        skipView = (TextView) res.getWidgetView(mContentView, "mixsdk_bind_phone_tv_skip");
        // beforePay only chooses the tip text; the rest of the flow is the same for both callers.
        tipView.setText(beforePay ? "为了您的账号和充值安全，请先绑定手机" : "绑定手机后可用手机找回密码，保障账号安全");
        // A user that already holds a password does not have to type it again; bindPhone then
        // takes userInfo.getPassword() instead.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getPassword())) {
            passwordEdit.setVisibility(View.GONE);
        }
        FormValidator.setNoSpaceFilter(phoneEdit);
        FormValidator.setNoSpaceFilter(codeEdit);
        getCodeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemUtils.hideKeyboard(mContext, phoneEdit);
        final String phone = phoneEdit.getText().toString();
        if (v == skipView) {
            dismiss();
            return;
        }
        // The checks run in this order, so an empty field always gets the first toast rather than
        // the format one.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("(MixSDK)请输入手机号");
            return;
        } else if (!FormValidator.isPhoneNumber(phone)) {
            ToastUtils.show("(MixSDK)请输入正确的手机号");
            return;
        }
        if (v == getCodeView) {
            sendCode(phone);
        } else if (v == confirmView) {
            bindPhone(phone);
        }
    }

    private void sendCode(String phone) {
        // The countdown starts before the request; a failed send stops it again.
        getCodeView.startRun();
        // One SmsTask is kept for the life of the dialog, so repeated sends reuse it and
        // onDetachedFromWindow can cancel it.
        if (smsTask == null) {
            smsTask = new SmsTask(mContext);
        }
        // Only result 1 keeps the countdown running; any other result frees the button for another
        // try.
        smsTask.sendCode(phone, true, new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object data) {
                if (result != 1) {
                    getCodeView.stopRun();
                }
            }
        });
    }

    private void bindPhone(final String phone) {
        String code = codeEdit.getText().toString();
        // Visibility decides where the password comes from: a visible field means userInfo had no
        // password, so the typed text is used.
        String password = passwordEdit.getVisibility() == View.VISIBLE ? passwordEdit.getText().toString() : userInfo.getPassword();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("(MixSDK)请输入验证码");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show("(MixSDK)请输入密码");
            return;
        }
        if (phoneBindApi == null) {
            phoneBindApi = new PhoneBindApi(mContext);
        }
        // The loading dialog closes in the callback whatever the result, so a failed bind leaves
        // this dialog open for another try.
        DialogManager.getInstance().showLoadingDialog(mContext, "加载中...");
        phoneBindApi.bindPhone(userInfo, phone, code, password, new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object data) {
                DialogManager.getInstance().dismissLoadingDialog();
                if (result == 1) {
                    if (userInfo != null) {
                        userInfo.setBindingPhone(phone);
                    }
                    // The session user is written back with setUserInfo so that the stored session
                    // also carries the new phone.
                    UserInfo sessionUser = UserSession.getUserInfo();
                    if (sessionUser != null) {
                        sessionUser.setBindingPhone(phone);
                        UserSession.setUserInfo(sessionUser);
                    }
                    ToastUtils.show("(MixSDK)绑定成功");
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This keeps the countdown from running after the dialog has left the window. smsTask is
        // cleared so a fresh one is built on next use.
        getCodeView.stopRun();
        if (smsTask != null) {
            smsTask.cancel();
            smsTask = null;
        }
    }
}
