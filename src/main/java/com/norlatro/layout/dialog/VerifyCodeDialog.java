/*
 * Shows a random four-digit number and compares what the player types against it, reporting
 * through one ActionCallBack. initContent wires the number, confirm and close views to onClick and
 * draws the first code. Each tap on the number, and each wrong answer, draws a fresh code and
 * clears the input. The close view and the back key both go through cancel, so the listener set in
 * the constructor is the one place that reports 3.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.callback.function.ActionCallBack;

import java.util.Random;

/**
 * 图形验证：asks for the four digits it shows before a registration goes out. A right answer
 * reports 1; a wrong one shows new digits; closing reports 3.
 */
public class VerifyCodeDialog extends BaseNothingDialog implements View.OnClickListener {
    private final Random random = new Random();
    private ActionCallBack callBack;
    private String code;
    private TextView codeView;
    private EditText inputEdit;
    private View confirmView;

    public VerifyCodeDialog(Context context, ActionCallBack callBack, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        this.callBack = callBack;
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                VerifyCodeDialog.this.callBack.onActionResult(3, null);
            }
        });
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_verify_code");
    }

    @Override
    public void initContent() {
        codeView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_verify_tv_code");
        inputEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_verify_et_code");
        confirmView = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_verify_tv_confirm");
        codeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_verify_iv_close").setOnClickListener(this);
        refreshCode();
    }

    private void refreshCode() {
        // nextInt(9000) gives 0 to 8999, so the code runs from 1000 to 9999 and always has four
        // digits with no leading zero; for example 1000 + 4321 gives "5321".
        code = String.valueOf(1000 + random.nextInt(9000));
        codeView.setText(code);
        inputEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v == codeView) {
            refreshCode();
        } else if (v == confirmView) {
            // Only surrounding whitespace is trimmed from the input; apart from that the
            // comparison is exact.
            if (code.equals(inputEdit.getText().toString().trim())) {
                // dismiss, unlike cancel, does not fire the cancel listener, so a right answer
                // reports 1 and never also 3.
                dismiss();
                callBack.onActionResult(1, null);
            } else {
                ToastUtils.show("(MixSDK)验证码错误，请重新输入");
                refreshCode();
            }
        } else {
            // The only other view wired here is the close icon; cancel() sends it through the same
            // listener as the back key.
            cancel();
        }
    }
}
