/*
 * Collects a real name and an ID number and submits them, with userName, through a
 * RealNameSubmitTask, reporting the outcome to the caller's ActionCallBack. type and mustVerify
 * only decide the tip and the decline button's label in initContent; onClick treats every type
 * alike. Each submission cancels the previous task before starting a new one, and a running task
 * is cancelled when the dialog leaves the window.
 */
package com.norlatro.layout.dialog.account;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.task.RealNameSubmitTask;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.SystemUtils;

/**
 * 实名认证弹窗 during login, registration and payment. A verified submission reports 1, the
 * decline button 2; what follows is the caller's. type: 1/5 declining ends the login, 2/6 the
 * player may verify later, 8 before a payment. mustVerify is true while the login is not saved
 * yet, so declining goes back to the login page rather than logging out.
 */
public class RealNameDialog extends BaseNothingDialog implements View.OnClickListener {
    private boolean mustVerify;
    private int type;
    private String userName;
    private ActionCallBack callBack;
    private EditText nameEdit;
    private EditText idEdit;
    private TextView confirmView;
    private TextView declineView;
    private RealNameSubmitTask submitTask;

    public RealNameDialog(Context context, boolean mustVerify, int type, String userName, ActionCallBack callBack) {
        super(context);
        this.mustVerify = mustVerify;
        this.type = type;
        this.userName = userName;
        this.callBack = callBack;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_real_name");
    }

    @Override
    public void initContent() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        TextView tipView = (TextView) res.getWidgetView(mContentView, "mixsdk_real_name_tv_tip");
        nameEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_real_name_et_name");
        idEdit = (EditText) res.getWidgetView(mContentView, "mixsdk_real_name_et_id");
        confirmView = (TextView) res.getWidgetView(mContentView, "mixsdk_real_name_tv_confirm");
        declineView = (TextView) res.getWidgetView(mContentView, "mixsdk_real_name_tv_decline");
        tipView.setText(type == 8 ? "根据国家相关规定，支付前需完成实名认证" : "根据国家防沉迷相关规定，游戏用户需完成实名认证");
        // Type 2 or 6 offers to verify later and 8 offers to cancel the payment. Every other type,
        // 1 and 5 included, offers to switch account when mustVerify is true and to log out
        // otherwise.
        if (type == 2 || type == 6) {
            declineView.setText("暂不认证");
        } else if (type == 8) {
            declineView.setText("取消支付");
        } else {
            declineView.setText(mustVerify ? "切换账号" : "退出登录");
        }
        confirmView.setOnClickListener(this);
        declineView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemUtils.hideKeyboard(mContext, idEdit);
        if (v == declineView) {
            // The dialog is dismissed before the callback runs, so it is already closing when the
            // caller goes on with its flow.
            dismiss();
            callBack.onActionResult(2, null);
            return;
        }
        // Both values are trimmed before they are checked and sent, so surrounding spaces never
        // reach the request.
        String name = nameEdit.getText().toString().trim();
        String idCard = idEdit.getText().toString().trim();
        // A missing name is reported before a missing ID, so an empty form shows the name toast
        // first.
        if (!FormValidator.isNonBlank(name)) {
            ToastUtils.show("(MixSDK)请输入真实姓名");
            return;
        } else if (!FormValidator.isTrimmedNonEmpty(idCard)) {
            ToastUtils.show("(MixSDK)请输入成人身份证号");
            return;
        }
        DialogManager.getInstance().showLoadingDialog(mContext, "加载中...");
        // The earlier task is cancelled before it is replaced, so submitTask always holds the
        // newest submission.
        if (submitTask != null) {
            submitTask.cancel();
        }
        submitTask = new RealNameSubmitTask(mContext);
        submitTask.submit(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                DialogManager.getInstance().dismissLoadingDialog();
                // 5, like on the real-name page, means the details were taken in.
                if (resultCode == 1 || resultCode == 5) {
                    dismiss();
                    callBack.onActionResult(1, null);
                } else if (!(data instanceof String)) {
                    // A failed request has shown the server's message already.
                    ToastUtils.show("(MixSDK)实名认证未通过，请核对后重试");
                }
            }
        }, name, idCard, userName);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (submitTask != null) {
            submitTask.cancel();
        }
    }
}
