/*
 * Edits one text value. initContent sets up the EditText with a length limit, an optional e-mail
 * keyboard, the hint and the current text. The confirm and cancel views share one listener,
 * onClick, which tells them apart by comparing the clicked view with confirmView. Only a
 * confirmed, validated value reaches MsgCallBack.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.SystemUtils;

/**
 * One-line input for a profile field. inputType 1 is the nickname, 2 the e-mail address (checked
 * before it is handed back).
 */
public class MsgInputDialog extends BaseNothingDialog implements View.OnClickListener {
    private String text;
    private String hint;
    /**
     * Applied as a LengthFilter before setText. Typing can never exceed it, and it also cuts
     * prefilled text that is too long.
     */
    private int maxLength;
    private int inputType;
    private MsgCallBack callBack;
    private EditText inputEdit;
    private TextView confirmView;

    public interface MsgCallBack {
        void msgResult(String msg);
    }

    public MsgInputDialog(Context context, String text, String hint, int maxLength, int inputType, MsgCallBack callBack) {
        super(context);
        setCancelable(true);
        this.text = text;
        this.hint = hint;
        this.maxLength = maxLength;
        this.inputType = inputType;
        this.callBack = callBack;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_msg_input");
    }

    @Override
    public void initContent() {
        inputEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_msg_input_et");
        confirmView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_msg_input_tv_confirm");
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Any other inputType value keeps the keyboard the layout defines.
        if (inputType == 2) {
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        inputEdit.setHint(hint);
        inputEdit.setText(text);
        // Puts the cursor after the prefilled text so the user can keep typing at the end.
        inputEdit.setSelection(inputEdit.getText().length());
        confirmView.setOnClickListener(this);
        ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_msg_input_tv_cancel").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs for both buttons, so the keyboard is closed whichever way the dialog ends.
        SystemUtils.hideKeyboard(mContext, inputEdit);
        // Any view other than confirmView, which here is the cancel view, just closes the dialog
        // without calling back.
        if (v != confirmView) {
            dismiss();
            return;
        }
        // Surrounding spaces are trimmed: "  bob " becomes "bob". Input made only of spaces
        // becomes empty, and the hint is then shown as the prompt.
        String msg = inputEdit.getText().toString().trim();
        if (msg.isEmpty()) {
            ToastUtils.show("(MixSDK)" + hint);
        } else if (inputType == 2 && !FormValidator.isEmail(msg)) {
            ToastUtils.show("(MixSDK)请输入正确的邮箱");
        } else {
            // The dialog closes before the callback gets the trimmed text.
            dismiss();
            callBack.msgResult(msg);
        }
    }
}
