/*
 * Collects a phone number, password and SMS code to register a phone account. Validation, code
 * sending and registration are handed to an AccountFlowHandler built around this dialog. Every
 * button goes through the single onClick, which hides the keyboard and then picks the action by
 * comparing view ids. Cancel or the back arrow closes the dialog and restores the saved account,
 * while the normal-login link swaps to the account register dialog; the SMS task is closed when
 * the dialog leaves the window.
 */
package com.norlatro.layout.dialog.account;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.flow.AccountFlowHandler;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.storage.InterfacePrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.widget.TimeTextView;

public class RegisterTelDialog extends BaseNothingDialog implements View.OnClickListener {
    public  EditText             accountEdit;
    public  EditText             passwordEdit;
    public  EditText             codeEdit;
    public  TimeTextView         getCodeButton;
    public  TextView             confirmButton;
    public  TextView             normalLoginButton;
    public  ImageView            ivBack;
    public  CheckBox             agreementCheck;
    public  TextView             userAgreementView;
    public  TextView             privacyView;
    /**
     * Created in the constructor with a reference to this dialog, before initContent has bound any
     * widget.
     */
    private AccountFlowHandler presenter;

    public RegisterTelDialog(Context context) {
        super(context);
        setCancelable(true);
        presenter = new AccountFlowHandler(this);
    }


    private void initListener() {
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel closes the dialog before the re-login, in the same order as the back
                // arrow.
                DialogManager.getInstance().closeRegisterTelDialog();
                UserSession.reLoginWithSaved(mContext);
            }
        });

        confirmButton.setOnClickListener(this);
        normalLoginButton.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    private void initView() {
        ivBack = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_iv_back");
        accountEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_et_account");
        passwordEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_et_passwd");
        getCodeButton = (TimeTextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_tv_get_code");
        codeEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_et_code");
        confirmButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_tv_confirm");
        normalLoginButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_tv_nomal");
        agreementCheck = (CheckBox) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_cbx_agreement");
        userAgreementView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_tv_agreement_text");
        privacyView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_register_tel_tv_privacy_text");
        // Applies the no-space filter to the three text inputs that the confirm and code requests
        // read.
        FormValidator.setNoSpaceFilter(accountEdit);
        FormValidator.setNoSpaceFilter(passwordEdit);
        FormValidator.setNoSpaceFilter(codeEdit);
    }

    @Override
    public void initContent() {
        initView();
        initListener();
    }

    /**
     * Starts or stops the code button's timer. The dialog never calls these itself; they are
     * exposed for code outside it.
     */
    public void startCountdown() {
        getCodeButton.startRun();
    }

    public void stopCountdown() {
        getCodeButton.stopRun();
    }


    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_register_tel");
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with a bound widget's id, so each of these widgets
        // needs a distinct id in the layout.
        if (v.getId() == ivBack.getId()) {
            SystemUtils.hideKeyboard(mContext, passwordEdit);
            DialogManager.getInstance().closeRegisterTelDialog();
            UserSession.reLoginWithSaved(mContext);

        } else if (v.getId() == confirmButton.getId()) {
            SystemUtils.hideKeyboard(mContext, passwordEdit);
            // Passes the raw texts and the checkbox state; checking the agreement box is left to
            // the handler's validation.
            presenter.validateAndRegister(accountEdit.getText().toString(), passwordEdit.getText().toString(), codeEdit.getText().toString(), agreementCheck.isChecked());

        } else if (v.getId() == normalLoginButton.getId()) {
            SystemUtils.hideKeyboard(mContext, passwordEdit);
            //切换登录界面
            DialogManager.getInstance().closeRegisterTelDialog();
            DialogManager.getInstance().showAccountRegisterDialog(mContext);

        } else if (v.getId() == getCodeButton.getId()) {
            SystemUtils.hideKeyboard(mContext, passwordEdit);
            // Only the phone number field is sent when requesting a code.
            presenter.sendSmsCode(accountEdit.getText().toString());

        } else if (v.getId() == userAgreementView.getId()) {
            SystemUtils.hideKeyboard(mContext, passwordEdit);
            // The agreement and privacy links open the URLs stored under the USER_AGREEMENT and
            // PRIVACY_AGREEMENT keys.
            DialogManager.getInstance().showUserAgreement(mContext, InterfacePrefs.getInstance().getString("USER_AGREEMENT"));

        } else if (v.getId() == privacyView.getId()) {
            SystemUtils.hideKeyboard(mContext, passwordEdit);
            DialogManager.getInstance().showPrivacyAgreement(mContext, InterfacePrefs.getInstance().getString("PRIVACY_AGREEMENT"));
        }
    }



    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the handler's SMS task so that it does not outlive the dialog.
        presenter.closeSmsTask();
    }
}
