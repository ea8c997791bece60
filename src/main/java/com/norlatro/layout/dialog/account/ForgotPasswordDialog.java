/*
 * First step of password recovery: the user types a phone number, requests an SMS code, then
 * submits the number and code for verification. onClick sends the back button, the get-code button
 * and the confirm button to their handlers. requestCode validates the number, starts the code
 * button's run and replaces any pending SmsTask. next validates both fields, shows a loading
 * dialog and replaces any pending RegisterTask, whose result goes to confirmCallBack. On success
 * that callback closes this dialog and opens either the reset-password dialog or the
 * account-choice dialog, carrying the entered code. Back or cancel closes the dialog and calls
 * UserSession.reLoginWithSaved.
 */
package com.norlatro.layout.dialog.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.bean.UserName;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.task.RegisterTask;
import com.norlatro.layout.task.SmsTask;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.widget.TimeTextView;

import java.util.ArrayList;

/**
 * 忘记密码：第一步
 */
@SuppressLint("ValidFragment")
public class ForgotPasswordDialog extends BaseNothingDialog implements View.OnClickListener{
    private ImageView backView;
    private EditText accountEdit;
    private EditText codeEdit;
    private TimeTextView getCodeView;
    private TextView confirmView;

    /**
     * Kept so a second code request, or detaching from the window, can cancel the earlier send
     * before it reports back.
     */
    private SmsTask sendCodeTask;
    private ActionCallBack codeCallBack;
    private ActionCallBack confirmCallBack;
    /**
     * Replaced on each confirm in next, which cancels the previous instance first so a double tap
     * does not produce two results.
     */
    private RegisterTask registerTask;


    public ForgotPasswordDialog(Context context) {
        super(context);
        setCancelable(true);
    }

    private void initCallBack(){
        codeCallBack = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                // Any result other than 1 calls stopRun on the code button, ending the run that
                // requestCode began with startRun before sending, so the user can ask again.
                if (resultCode != 1){
                    getCodeView.stopRun();
                }
            }
        };

        confirmCallBack = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                // The loading dialog shown by next is closed on every result, including failures,
                // so it never stays stuck on screen.
                DialogManager.getInstance().dismissLoadingDialog();
                // A failed result, or a null or empty name list, leaves this dialog open with its
                // inputs unchanged and shows nothing further.
                if (resultCode == 1) {
                    // The cast is unchecked: on success the data is expected to be a list of
                    // account names for the phone number.
                    ArrayList<String> accountNames = (ArrayList<String>) data;
                    if (accountNames != null && accountNames.size() > 0) {
                        DialogManager.getInstance().dismissForgotPassword();
                        if (accountNames.size() == 1) {
                            // A single account skips the choice step and goes straight to reset,
                            // passing that name and the verified code.
                            DialogManager.getInstance().showResetPassword(mContext, accountNames.get(0), codeEdit.getText().toString());
                        } else {
                            ArrayList<UserName> userNameList = new ArrayList<>();
                            for (String name : accountNames) {
                                userNameList.add(new UserName(name, "0"));
                            }
                            // The first entry is preselected with "1" while the rest keep "0"; for
                            // names [a, b] the chooser opens with a selected.
                            userNameList.get(0).setIsSelect("1");
                            DialogManager.getInstance().showAccountChoose(mContext,userNameList, codeEdit.getText().toString());
                        }
                    }
                }
            }
        };
    }

    @Override
    public void initContent() {
        initView();
        initListener();
        initCallBack();
    }

    private void initView(){
        // Each widget is looked up by resource name inside mContentView, the layout that
        // getContentView supplies, so these names must match that layout.
        backView = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_forgot_iv_back");
        accountEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_forgot_et_account");
        codeEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_forgot_et_code");
        getCodeView = (TimeTextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_forgot_tv_get_code");
        confirmView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_forgot_tv_confirm");

        // Spaces are filtered out while typing, so neither the number nor the code can pick up
        // stray blanks.
        FormValidator.setNoSpaceFilter(accountEdit);
        FormValidator.setNoSpaceFilter(codeEdit);
    }

    private void initListener(){
        // setCancelable(true) lets the back key or an outside tap cancel the dialog, and that path
        // does the same as the back button.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogManager.getInstance().dismissForgotPassword();
                UserSession.reLoginWithSaved(mContext);
            }
        });
        backView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_forgot_passwd_step_one");
    }

    @Override
    public void onClick(View v) {
        // Views are matched by comparing ids, so each clickable view in the layout needs a
        // distinct id.
        int id = v.getId();

        if (id == backView.getId()) {
            DialogManager.getInstance().dismissForgotPassword();
            UserSession.reLoginWithSaved(mContext);
        } else if (id == getCodeView.getId()) {
            requestCode(accountEdit.getText().toString());
        } else if (id == confirmView.getId()) {
            next();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A send still in flight is cancelled so its callback does not act on a dialog that has
        // left the window.
        if (sendCodeTask != null) {
            sendCodeTask.cancel();
        }
    }

    private void next(){
        // 关闭软件盘
        try {
            // The keyboard is hidden through the decor view of the hosting activity, or of the
            // login activity when mContext is not an activity; if neither is available nothing is
            // hidden.
            if (mContext instanceof Activity) {
                SystemUtils.hideKeyboard(mContext, ((Activity) mContext).getWindow().getDecorView());
            } else {
                Activity loginActivity = MixSDK.getLoginActivity();
                if (loginActivity != null) {
                    SystemUtils.hideKeyboard(mContext, loginActivity.getWindow().getDecorView());
                }
            }
        } catch (Exception e) {

        }

        // The account field is treated as a phone number; empty input and input that fails
        // isPhoneNumber get different messages.
        String phone = accountEdit.getText().toString();
        if (TextUtils.isEmpty(phone)){
            ToastUtils.show("(MixSDK)请输入手机号");
            return;
        } else if (!FormValidator.isPhoneNumber(phone)) {
            ToastUtils.show("(MixSDK)请输入正确的手机号");
            return;
        }

        String code = codeEdit.getText().toString();
        // checkVerifyCode returns an empty result for a valid code and a message to show
        // otherwise.
        String errTip = FormValidator.checkVerifyCode(code);
        if (!TextUtils.isEmpty(errTip)){
            ToastUtils.show(errTip);
            return;
        }
        DialogManager.getInstance().showLoadingDialog(mContext, "加载中...");
        if (registerTask != null) {
            registerTask.cancel();
        }
        registerTask = new RegisterTask(mContext);
        registerTask.verifyCode(phone, code, confirmCallBack);
    }

    private void requestCode(String phone){
        // 关闭软件盘
        try {
            if (mContext instanceof Activity) {
                SystemUtils.hideKeyboard(mContext, ((Activity) mContext).getWindow().getDecorView());
            } else {
                Activity loginActivity = MixSDK.getLoginActivity();
                if (loginActivity != null) {
                    SystemUtils.hideKeyboard(mContext, loginActivity.getWindow().getDecorView());
                }
            }
        } catch (Exception e) {

        }

        if (TextUtils.isEmpty(phone)){
            ToastUtils.show("(MixSDK)请输入手机号");
            return;
        } else if (!FormValidator.isPhoneNumber(phone)){
            ToastUtils.show("(MixSDK)请输入正确的手机号");
            return;
        }
        // The button's run starts before the request is sent, and codeCallBack stops it again if
        // sending fails.
        getCodeView.startRun();

        if (sendCodeTask != null){
            sendCodeTask.cancel();
        }
        sendCodeTask = new SmsTask(mContext);
        sendCodeTask.sendCode(phone, false, codeCallBack);
    }
}
