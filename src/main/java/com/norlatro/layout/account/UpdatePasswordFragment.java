/*
 * Lets the signed-in user change their password, using one of two forms chosen when the view is
 * built. If the session user has a bound phone, the old-password row is hidden and an SMS-code row
 * is shown; otherwise the old password is asked for. The send-code button starts a countdown on
 * its TimeTextView and then requests a code for the bound phone. The confirm button checks the
 * fields in a fixed order, toasting only the first problem, then calls ChangePasswordTask under a
 * loading dialog; on success auto-login is switched off and the account is logged out. Both tasks
 * are created on first use, reused, and cancelled in onDestroy.
 */
package com.norlatro.layout.account;

import android.os.Bundle;
import android.os.Handler;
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
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.task.SmsTask;
import com.norlatro.layout.data.ChangePasswordTask;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.ScreenUtils;
import com.norlatro.layout.widget.TimeTextView;

public class UpdatePasswordFragment extends BaseLazyLoadFragment {

    private TextView confirmButton;
    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit,verificationCodeEdit;
    private TimeTextView sendCodeButton;

    private SmsTask verifyCodeRequest;// 验证码请求类
    /**
     * Created on the first submit that passes every check, reused after that, and cancelled and
     * cleared in onDestroy.
     */
    private ChangePasswordTask changePasswordRequest;

    /**
     * The timer is started before the code request is sent; the request callback stops it again on
     * failure.
     */
    private void startCountdown() {
        sendCodeButton.startRun();
    }

    private void stopCountdown() {
        sendCodeButton.stopRun();
    }

    /**
     * Each time the base class calls this, the three password fields are emptied; the verification
     * code field keeps its text. Fields are still null until initView has run, hence the checks.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (oldPasswordEdit != null){
            oldPasswordEdit.setText("");
        }
        if (newPasswordEdit != null){
            newPasswordEdit.setText("");
        }
        if (confirmPasswordEdit != null){
            confirmPasswordEdit.setText("");
        }
    }

    private void initListener() {
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no session user, nothing is requested and the countdown does not start; the
                // code goes to the phone bound in the session.
                if (UserSession.getUserInfo()!=null) {
                    if (verifyCodeRequest == null){
                        verifyCodeRequest = new SmsTask(getContext());
                    }
                    startCountdown();
                    verifyCodeRequest.sendCode(UserSession.getUserInfo().getBindingPhone(), true, new ActionCallBack() {
                        @Override
                        public void onActionResult(int result, Object data) {
                            // Any result other than 1 counts as failure and stops the timer.
                            if (result != 1) {
                                stopCountdown();
                            }
                        }
                    });
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordEdit.getText().toString();
                String verificationCode = verificationCodeEdit.getText().toString();
                // 新密码须为6-20位
                if (UserSession.getUserInfo()!=null&& !TextUtils.isEmpty(UserSession.getUserInfo().getBindingPhone())||!TextUtils.isEmpty(oldPassword)) {
                    String newPassword = newPasswordEdit.getText().toString();
                    if (TextUtils.isEmpty(newPassword)) {
                        ToastUtils.show("(MixSDK)请输入6-20位新密码");
                    }else if(newPassword.length() > 20||newPassword.length() < 6){
                        ToastUtils.show("(MixSDK)新密码请输入6-20位数字、字母、字符或组合");
                    }else if((UserSession.getUserInfo()==null||TextUtils.isEmpty(UserSession.getUserInfo().getBindingPhone()))&&oldPassword.equals(newPassword)){
                        ToastUtils.show("(MixSDK)新密码不能与原密码一致");
                    }else if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
                        ToastUtils.show("(MixSDK)请输入确认新密码");
                    } else if(!confirmPasswordEdit.getText().toString().equals(newPassword)){
                        ToastUtils.show("(MixSDK)两次密码不一致");
                    } else if(UserSession.getUserInfo()!=null&& !TextUtils.isEmpty(UserSession.getUserInfo().getBindingPhone())&&
                            TextUtils.isEmpty(verificationCode)){
                        ToastUtils.show("(MixSDK)请输入验证码");
                    } else {
                        // In the other form, the code is sent with whatever the hidden field
                        // holds.
                        if (changePasswordRequest == null) {
                            changePasswordRequest = new ChangePasswordTask(getContext());
                        }
                        // The callback dismisses this dialog first, whatever the result.
                        DialogManager.getInstance().showLoadingDialog(getContext(),"加载中...");
                        // Old password and code are both passed, whichever form is shown.
                        changePasswordRequest.changePassword(oldPassword,
                                newPassword,verificationCode, new ActionCallBack() {
                                    @Override
                                    public void onActionResult(int result, Object data) {
                                        DialogManager.getInstance().dismissLoadingDialog();
                                        if (result == 1) {
                                            ToastUtils.show("(MixSDK)密码修改成功");
                                            // Logout runs 1000 ms after the success toast, and the
                                            // saved auto-login flag is set to false before it.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ChannelPrefs.getInstance(getContext()).saveBooleanKey(ChannelPrefs.IS_AUTO_LOGIN_KEY, false);
                                                    MixSDK.logoutAccount();
                                                }
                                            }, 1000);
                                        } else {
                                            // Text from the server's data, when present, replaces
                                            // this default message.
                                            String content = "(MixSDK)修改密码失败，请稍后再试";
                                            if (data != null) {
                                                content = data.toString();
                                            }
                                            ToastUtils.show(content);
                                        }
                                    }
                                });
                    }
                } else {
                    ToastUtils.show("(MixSDK)请输入原密码");
                }
            }
        });
    }

    private void initView() {
        oldPasswordEdit =  (EditText)ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_password");
        newPasswordEdit =  (EditText)ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_new_password");
        confirmPasswordEdit =  (EditText)ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_confirm_password");
        verificationCodeEdit =  (EditText)ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_verification_code");
        LinearLayout oldPasswordLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_password_layout");
        LinearLayout newPasswordLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_new_password_layout");
        ImageView oldPasswordLayoutShadow =  (ImageView)ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_old_password_layout_shadow");
        LinearLayout certificationLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_certification_layout");
        ImageView certificationLayoutShadow =  (ImageView)ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_certification_layout_shadow");
        sendCodeButton = (TimeTextView)ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_send_verification_code");
        confirmButton = (TextView)ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_confirm");
        LinearLayout.LayoutParams newPasswordLayoutParams = (LinearLayout.LayoutParams)newPasswordLayout.getLayoutParams();
        // The form is chosen once, from the session at view creation; a later change in phone
        // binding does not rebuild it.
        if (UserSession.getUserInfo()!=null&& !TextUtils.isEmpty(UserSession.getUserInfo().getBindingPhone())){
            newPasswordLayoutParams.topMargin = ScreenUtils.dip2px(getContext(),15);//15
            oldPasswordLayout.setVisibility(View.GONE);
            oldPasswordLayoutShadow.setVisibility(View.GONE);
            certificationLayout.setVisibility(View.VISIBLE);
            certificationLayoutShadow.setVisibility(View.VISIBLE);
        }else {
            newPasswordLayoutParams.topMargin = ScreenUtils.dip2px(getContext(),-13);//-13
            oldPasswordLayout.setVisibility(View.VISIBLE);
            oldPasswordLayoutShadow.setVisibility(View.VISIBLE);
            certificationLayout.setVisibility(View.GONE);
            certificationLayoutShadow.setVisibility(View.GONE);
        }
        newPasswordLayout.setLayoutParams(newPasswordLayoutParams);
        setTitleText("修改密码");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both layouts must hold the same widget names, because initView looks them up by name.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND){//横屏
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_update_password_land");
        }else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_update_password");
        }
        // Order matters: mContentView is set above before initView looks up widgets in it, and
        // initListener uses the widgets initView assigned.
        initBaseView();
        initView();
        initListener();
        return mContentView;
    }

    /**
     * 关闭后
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending SMS and password requests once the fragment is gone.
        if (verifyCodeRequest != null) {
            verifyCodeRequest.cancel();
            verifyCodeRequest = null;
        }
        if (changePasswordRequest != null){
            changePasswordRequest.cancelPendingTask();
            changePasswordRequest = null;
        }
        // Also stops a countdown that is still running.
        stopCountdown();
    }
}
