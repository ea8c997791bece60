/*
 * A generic dialog built from the mixsdk_dialog_common layout. The constructor only stores the
 * texts and listeners, and initContent later finds the four views and fills them. Each button goes
 * through setButton, which either hides it or binds a click handler that looks up the current
 * listener for its side. The listeners are protected, so a subclass such as ExitDialog can replace
 * them after construction.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;

/**
 * Title, message and up to two buttons. A button with empty text is hidden; a button without a
 * listener just closes the dialog. The listeners given close it themselves when they need to.
 */
public class CommonDialog extends BaseNothingDialog {
    private String title;
    private String message;
    private String leftText;
    private String rightText;
    protected View.OnClickListener leftListener;
    protected View.OnClickListener rightListener;

    public CommonDialog(Context context, String title, String message, String leftText, String rightText,
                        View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_common");
    }

    @Override
    public void initContent() {
        TextView titleView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_common_tv_title");
        TextView messageView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_common_tv_message");
        TextView leftButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_common_tv_left");
        TextView rightButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_common_tv_right");
        // The title hides when it is empty, but the message always shows. For example, a title of
        // "" with a message of "x" leaves only the message and the buttons.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        messageView.setText(message);
        // The left/right flag is what lets one shared handler pick leftListener or rightListener
        // at click time.
        setButton(leftButton, leftText, true);
        setButton(rightButton, rightText, false);
    }

    /**
     * The listener is read at click time, so a subclass may set it after the dialog was built.
     */
    private void setButton(TextView button, String text, final boolean left) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            // Returns before any binding, so a hidden button never gets a click handler.
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler captures the side, not the listener. Whatever listener is set when
                // the click happens is the one called.
                View.OnClickListener listener = left ? leftListener : rightListener;
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
