/*
 * Collects an account name, a password and the agreement tick, and passes them to an
 * AccountFlowHandler built in the constructor with this dialog. The widgets are public fields
 * filled in initContent so the handler can reach them, which means they are null until the content
 * is inflated. The back view and a cancel both close the login dialog and log in again with the
 * saved account. The two agreement texts open pages whose content is read from InterfacePrefs.
 */
package com.norlatro.layout.dialog.account;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.flow.AccountFlowHandler;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.storage.InterfacePrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.SystemUtils;

/**
 * 账号注册：registers an account name and password (no phone). AccountFlowHandler checks the form
 * and logs the new account in; it first shows the credentials card for this kind of host.
 */
public class AccountRegisterDialog extends BaseNothingDialog implements View.OnClickListener {
    public EditText accountEdit;
    public EditText passwordEdit;
    public TextView confirmButton;
    public View ivBack;
    public CheckBox agreementCheck;
    public TextView userAgreementView;
    public TextView privacyView;
    private AccountFlowHandler presenter;

    public AccountRegisterDialog(Context context) {
        super(context);
        setCancelable(true);
        presenter = new AccountFlowHandler(this);
    }

    @Override
    public View getContentView() {
        // The account-login layout is reused here; every widget name looked up in initContent
        // belongs to it.
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_account_login");
    }

    @Override
    public void initContent() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        ivBack = res.getWidgetView(mContentView, "mixsdk_account_login_iv_back");
        accountEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_account_login_et_account");
        passwordEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_account_login_et_passwd");
        confirmButton = (TextView) res.getWidgetView(mContentView, "mixsdk_account_login_tv_confirm");
        agreementCheck = (CheckBox) res.getWidgetView(mContentView, "mixsdk_account_login_cbx_agreement");
        userAgreementView = (TextView) res.getWidgetView(mContentView, "mixsdk_account_login_tv_agreement_text");
        privacyView = (TextView) res.getWidgetView(mContentView, "mixsdk_account_login_tv_privacy_text");
        FormValidator.setNoSpaceFilter(accountEdit);
        FormValidator.setNoSpaceFilter(passwordEdit);

        // Like the other login pages, leaving goes back to the login page with the saved account.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogManager.getInstance().dismissLoginDialog();
                UserSession.reLoginWithSaved(mContext);
            }
        });
        ivBack.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the branch, so it also goes away when
        // leaving or when opening an agreement page.
        SystemUtils.hideKeyboard(mContext, passwordEdit);
        if (v == ivBack) {
            DialogManager.getInstance().dismissLoginDialog();
            UserSession.reLoginWithSaved(mContext);
        } else if (v == confirmButton) {
            // The third argument is always empty here, and the tick box state is passed as it is,
            // so the handler decides whether an unticked box blocks registration.
            presenter.validateAndRegister(accountEdit.getText().toString(), passwordEdit.getText().toString(), "", agreementCheck.isChecked());
        } else if (v == userAgreementView) {
            // Agreement text is read from InterfacePrefs at the moment of the click, so it shows
            // whatever was last stored under USER_AGREEMENT or PRIVACY_AGREEMENT.
            DialogManager.getInstance().showUserAgreement(mContext, InterfacePrefs.getInstance().getString("USER_AGREEMENT"));
        } else if (v == privacyView) {
            DialogManager.getInstance().showPrivacyAgreement(mContext, InterfacePrefs.getInstance().getString("PRIVACY_AGREEMENT"));
        }
    }
}
