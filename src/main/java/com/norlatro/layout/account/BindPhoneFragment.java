/*
 * Binds a phone number to an account that has none, or replaces an already bound number. The mode
 * comes from the bound phone in UserSession. updateBindingState picks which rows are visible when
 * the view is built, and the confirm button checks the session again on each click to choose
 * bindPhone or changePhone. Both flows create PhoneBindApi on first use and show a loading dialog.
 * On result 1 they write the new number into the session, pass it to the callback from
 * setCallback, and pop back. sendCode runs the countdown on the matching TimeTextView. onDestroy
 * cancels the SMS task and stops both countdowns.
 */
package com.norlatro.layout.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.request.PhoneBindApi;
import com.norlatro.layout.task.SmsTask;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.widget.TimeTextView;
import com.ylwl.fixpatch.AntilazyLoad;

public class BindPhoneFragment extends BaseLazyLoadFragment {

    /**
     * Widgets are found by resource name in initView. The old-phone and old-code rows show only in
     * change mode, and the old-password rows show only in bind mode.
     */
    private LinearLayout oldPhoneLayout;
    private TextView oldPhoneText;
    private EditText oldCodeInput;
    private LinearLayout oldCodeLayout;
    private LinearLayout oldPasswordLayout;
    private EditText oldPasswordInput;
    private EditText newPhoneInput;
    private EditText newCodeInput;
    private TimeTextView sendNewCodeView;
    private TimeTextView sendOldCodeView;
    private TextView confirmButton;
    private ImageView oldCodeShadow;
    private ImageView oldPasswordShadow;

    /**
     * Receives (1, newPhone) after a successful bind or change. Both success paths call it without
     * a null check, so setCallback must run before a submit can succeed.
     */
    private ActionCallBack callback;
    /**
     * Created on the first submit and reused for later ones.
     */
    private PhoneBindApi phoneBindApi;
    /**
     * Created on the first code request; onDestroy cancels it and sets it to null.
     */
    private SmsTask verifyCodeSender;

    public BindPhoneFragment() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Validates the number, starts the countdown on the button that matches isNewPhone, then sends
     * the code. Example: an empty or malformed number only shows a toast and starts no countdown.
     */
    private void sendCode(String phoneNumber, final boolean isNewPhone) {

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show("(MixSDK)请输入手机号");
            return;
        } else if (!FormValidator.isPhoneNumber(phoneNumber)) {
            ToastUtils.show("(MixSDK)请输入正确的手机号");
            return;
        }

        // The countdown starts before the request result arrives. The callback below stops it for
        // any result other than 1, so only a successful send leaves it running.
        if (isNewPhone) {
            sendNewCodeView.startRun();
        } else {
            sendOldCodeView.startRun();
        }

        // Reused across requests, so the old-phone and new-phone buttons share one task.
        if (verifyCodeSender == null) {
            verifyCodeSender = new SmsTask(getContext());
        }

        verifyCodeSender.sendCode(phoneNumber, true, new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object obj) {
                if (result != 1) {
                    if (isNewPhone) {
                        sendNewCodeView.stopRun();
                    } else {
                        sendOldCodeView.stopRun();
                    }
                }
            }
        });
    }

    /**
     * Called only from initView, so the visibility reflects the session when the view is built;
     * lazyLoad does not call it again. Example: with a bound phone, the title reads 換绑手机, the old
     * number row shows the masked value, and the password rows are hidden.
     */
    private void updateBindingState() {
        if (UserSession.getUserInfo() != null && !TextUtils.isEmpty(UserSession.getUserInfo().getBindingPhone())) {
            //换绑手机号
            oldPhoneLayout.setVisibility(View.VISIBLE);
            oldCodeLayout.setVisibility(View.VISIBLE);
            oldCodeShadow.setVisibility(View.VISIBLE);
            oldPasswordLayout.setVisibility(View.GONE);
            oldPasswordShadow.setVisibility(View.GONE);
            newPhoneInput.setHint("请输入新手机号");
            setTitleText("换绑手机");

            oldPhoneText.setText(FormValidator.maskPhoneNumber(UserSession.getUserInfo().getBindingPhone()));
        } else {
            //绑定手机号
            oldPhoneLayout.setVisibility(View.GONE);
            oldCodeLayout.setVisibility(View.GONE);
            oldCodeShadow.setVisibility(View.GONE);
            oldPasswordLayout.setVisibility(View.VISIBLE);
            oldPasswordShadow.setVisibility(View.VISIBLE);
            newPhoneInput.setHint("请输入手机号");
            setTitleText("绑定手机");
        }
    }

    /**
     * Bind mode. It checks password, phone and code in that order, and the first empty field gets
     * a toast and stops the submit. The password and phone are final because the success callback
     * reads newPhone.
     */
    private void bindPhone() {
        final String oldPassword = oldPasswordInput.getText().toString();
        final String newPhone = newPhoneInput.getText().toString();
        String newCode = newCodeInput.getText().toString();

        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.show("(MixSDK)请输入原密码");
            return;
        } else if (TextUtils.isEmpty(newPhone)) {
            ToastUtils.show("(MixSDK)请输入手机号");
            return;
        } else if (TextUtils.isEmpty(newCode)) {
            ToastUtils.show("(MixSDK)请输入验证码");
            return;
        }

        if (phoneBindApi == null) {
            phoneBindApi = new PhoneBindApi(getContext());
        }
        // The dialog is dismissed at the start of the callback for every result, so a failure also
        // clears it.
        DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");
        // The whole session UserInfo is passed, together with the entered phone, code and
        // password.
        phoneBindApi.bindPhone(UserSession.getUserInfo(), newPhone, newCode, oldPassword, new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object obj) {
            DialogManager.getInstance().dismissLoadingDialog();
                // The session is updated before the callback runs. That way
                // AccountSettingFragment's text and any later read of the session agree before the
                // screen pops.
                if (result == 1) {
                    UserInfo userInfo = UserSession.getUserInfo();
                    if (userInfo != null) {
                        userInfo.setBindingPhone(newPhone);
                        UserSession.setUserInfo(userInfo);
                    }
                    callback.onActionResult(1, newPhone);
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            }
        });
    }

    /**
     * Change mode. The old number comes from the session, not from the masked text on screen. If
     * the session has no bound phone, the method returns without a toast.
     */
    private void changePhone() {

        String oldCode = oldCodeInput.getText().toString();
        String newCode = newCodeInput.getText().toString();
        final String newPhone = newPhoneInput.getText().toString();

        final String oldPhone;
        if (UserSession.getUserInfo() != null && !TextUtils.isEmpty(UserSession.getUserInfo().getBindingPhone())) {
            oldPhone = UserSession.getUserInfo().getBindingPhone();
        } else {
            return;
        }
        // Checks run in order: old code, new phone present, new phone format, new phone different
        // from old, new code. Example: entering the number that is already bound shows 新旧手机号一致 and
        // sends nothing.
        if (TextUtils.isEmpty(oldCode)) {
            ToastUtils.show("(MixSDK)请输入当前绑定手机的验证码");
            return;
        } else if (TextUtils.isEmpty(newPhone)) {
            ToastUtils.show("(MixSDK)请输入手机号");
            return;
        } else if (!FormValidator.isPhoneNumber(newPhone)) {
            ToastUtils.show("(MixSDK)请输入正确的手机号");
            return;
        } else if (TextUtils.equals(newPhone, oldPhone)) {
            ToastUtils.show("(MixSDK)新旧手机号一致");
            return;
        } else if (TextUtils.isEmpty(newCode)) {
            ToastUtils.show("(MixSDK)请输入新手机的验证码");
            return;
        }

        if (phoneBindApi == null) {
            phoneBindApi = new PhoneBindApi(getContext());
        }

        DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");
        // Sends both numbers and both codes. Success handling matches bindPhone: dismiss the
        // dialog, update the session, notify the callback, go back.
        phoneBindApi.changeBindPhone(oldPhone, oldCode, newPhone, newCode, new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object obj) {
                DialogManager.getInstance().dismissLoadingDialog();
                if (result == 1) {
                    UserInfo userInfo = UserSession.getUserInfo();
                    if (userInfo != null) {
                        userInfo.setBindingPhone(newPhone);
                        UserSession.setUserInfo(userInfo);
                    }
                    callback.onActionResult(1, newPhone);
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            }
        });
    }

    /**
     * Attaches the back button, the two send-code buttons and the confirm button. It must run
     * after initView has assigned the fields.
     */
    private void initListener() {
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });

        //发送原手机验证码
        sendOldCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound number can be empty here; sendCode then shows the enter-phone toast
                // instead of sending.
                if (UserSession.getUserInfo() != null) {
                    String oldPhone = UserSession.getUserInfo().getBindingPhone();
                    sendCode(oldPhone, false);
                }
            }
        });

        //发送新手机验证码
        sendNewCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new number is read at click time, so edits made after the view was built are
                // used.
                String newPhone = newPhoneInput.getText().toString();
                sendCode(newPhone, true);
            }
        });

        //确定
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same condition as updateBindingState, read again at each click, so the
                // flow follows the session's current state.
                if (UserSession.getUserInfo() == null || TextUtils.isEmpty(UserSession.getUserInfo().getBindingPhone())) {
                    //绑定手机号
                    bindPhone();
                } else {
                    //更換手機號
                    changePhone();
                }
            }
        });
    }

    private void initView() {

        //显示当前绑定的手机号
        oldPhoneLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_phone_num_layout");
        oldPhoneText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_show_phone");

        //原手机验证码
        oldCodeInput = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_verification_code");
        oldCodeLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_verification_code_layout");
        sendOldCodeView = (TimeTextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_send_old_verification_code");
        oldCodeShadow = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_verification_code_layout_shadow");

        //旧密码
        oldPasswordLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_password_layout");
        oldPasswordInput = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_password");
        oldPasswordShadow = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_password_layout_shadow");

        //输入新手机号
        newPhoneInput = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_new_phone");

        //新手机验证码
        newCodeInput = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_new_verification_code");
        sendNewCodeView = (TimeTextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_send_new_verification_code");

        confirmButton = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_confirm");

        updateBindingState();

    }

    /**
     * Clears the four inputs each time the base class triggers a lazy load. The null checks let
     * this run before initView has assigned the fields.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (oldPasswordInput != null) {
            oldPasswordInput.setText("");
        }
        if (newPhoneInput != null) {
            newPhoneInput.setText("");
        }
        if (newCodeInput != null) {
            newCodeInput.setText("");
        }

        if (oldCodeInput != null) {
            oldCodeInput.setText("");
        }
    }

    /**
     * Must be called before the fragment is shown; AccountSettingFragment sets it right after
     * construction.
     */
    public void setCallback(ActionCallBack callback) {
        this.callback = callback;
    }

    /**
     * Order matters: the layout is inflated first, then initView looks up the widgets and sets
     * visibility, and initListener attaches handlers to those same fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_bind_or_change_unbind_phone_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_bind_or_change_unbind_phone");
        }
        initBaseView();
        initView();
        initListener();
        return mContentView;
    }

    /**
     * Cancels any pending SMS request and drops the task, then stops both countdowns so neither
     * keeps running after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (verifyCodeSender != null) {
            verifyCodeSender.cancel();
            verifyCodeSender = null;
        }
        sendNewCodeView.stopRun();
        sendOldCodeView.stopRun();
    }
}
