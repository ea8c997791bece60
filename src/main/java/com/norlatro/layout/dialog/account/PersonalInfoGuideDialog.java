/*
 * Full-screen consent dialog that the user can't cancel: it shows a notice with two tappable
 * titles that open the user agreement and privacy policy, plus exit and continue buttons. The
 * continue button starts disabled and a countdown enables it. Exit reports 2 and continue reports
 * 1 to the callback, each after DialogManager closes the dialog. initContent builds the views
 * before the listeners and the timer use them.
 */
package com.norlatro.layout.dialog.account;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseFullScreenDialog;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.storage.InterfacePrefs;

public class PersonalInfoGuideDialog extends BaseFullScreenDialog{
    private ActionCallBack callBack;
    private TextView contentText;
    private TextView exitButton;
    private TextView continueButton;
    public PersonalInfoGuideDialog(Context context, ActionCallBack callBack) {
        super(context);
        this.callBack = callBack;
        // Cancelling is turned off, so the dialog closes only through one of the two buttons.
        setCancelable(false);
    }

    private void initData(){
        // Ticks every second for 7 s. The label shows whole seconds left minus one, so at 7000 ms
        // it reads "(6s)". Once fewer than 2000 ms remain, the plain text is shown and the button
        // is enabled; onFinish does the same, in case that tick was skipped.
        CountDownTimer timer = new CountDownTimer(7000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 <= 1){
                    continueButton.setText("同意并继续");
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setText("同意并继续(" +(millisUntilFinished / 1000 - 1) + "s)");
                }
            }

            @Override
            public void onFinish() {
                onTick(0);
            }
        };
        timer.start();
    }

    private void initListener(){
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismissPersonalInfoGuide();
                // The dialog is closed before the callback runs, so the callback can show another
                // dialog without this one still open.
                callBack.onActionResult(2, null);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismissPersonalInfoGuide();
                callBack.onActionResult(1, null);
            }
        });
    }

    private void initView(){
        contentText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_auth_personal_Info_guide_text_content");
        exitButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_auth_personal_Info_guide_tv_exit");
        continueButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_auth_personal_Info_guide_tv_continue");
        // Disabled until the countdown in initData enables it, so consent can't be given at once.
        continueButton.setEnabled(false);

        SpannableStringBuilder builder = new SpannableStringBuilder("我们非常重视您的个人信息和隐私保护，为了保障您的个人权益，在使用前，请务必阅读《用户协议》和《隐私政策》 ");

        ClickableSpan clickableSpanService = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Links are drawn in blue without an underline, replacing ClickableSpan's default
                // look.
                ds.setColor(Color.parseColor("#4894FF"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                String url =  InterfacePrefs.getInstance().getString("USER_AGREEMENT");

                // When no agreement URL is stored, only a toast is shown and the dialog stays
                // open.
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.show("(MixSDK)《用户协议》地址不存在，请联系客服");
                }else{
                    DialogManager.getInstance().showUserAgreement(mContext, url);
                }
            }
        };
        // Indices count characters of the text: 《 of the first title is at index 39 and its 》 at
        // 44, so the span 39 to 45 (end exclusive) covers exactly 《用户协议》.
        builder.setSpan(clickableSpanService, 39, 45, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4894FF"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                String url =  InterfacePrefs.getInstance().getString("PRIVACY_AGREEMENT");

                if (TextUtils.isEmpty(url)) {
                    ToastUtils.show("(MixSDK)《隐私政策》地址不存在，请联系客服");
                }else{
                    DialogManager.getInstance().showPrivacyAgreement(mContext, url);
                }
            }
        };
        // After 和 at index 45, 《 sits at 46 and 》 at 51, so 46 to 52 covers 《隐私政策》; editing the
        // text means recounting both ranges.
        builder.setSpan(clickableSpanPrivacy, 46, 52, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(builder);
        // A fully transparent highlight keeps a tapped link from flashing a background colour.
        contentText.setHighlightColor(Color.parseColor("#00ffffff"));
    }

    @Override
    public void initContent() {
        initView();
        initListener();
        initData();
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_auth_personal_info_guide");
    }
}
