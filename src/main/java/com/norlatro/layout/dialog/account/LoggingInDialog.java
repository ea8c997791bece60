/*
 * Shows a full-screen dialog that cannot be cancelled. It greets the given user while a login runs
 * and offers a switch-account link that calls the caller's listener. The base dialog calls
 * initContent, which finds the widgets by resource name in the layout from getContentView. It also
 * reads an asset config file to decide whether the switch link stays visible.
 */
package com.norlatro.layout.dialog.account;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseFullScreenDialog;

import java.io.InputStream;
import java.util.Properties;

public class LoggingInDialog extends BaseFullScreenDialog {
    private View.OnClickListener clickListener;
    private String               userName;

    public LoggingInDialog(Context context, String userName, View.OnClickListener clickListener) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.userName = userName;
        this.clickListener = clickListener;
    }

    private void initView() {
        TextView switchAccount = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_logining_tv_switch");
        TextView accountStatus = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_logining_tv_account_status");
        accountStatus.setText(String.format("%s，登录中……", userName));
        switchAccount.setOnClickListener(clickListener);

        // The link defaults to visible, so a missing or unreadable config file keeps it. A file
        // without a LoginSwitch key gives "null", which parses to false and hides the link.
        boolean isSwitch = true;
        try {
            Properties config = new Properties();
            AssetManager assets = mContext.getResources().getAssets();
            try (InputStream is = assets.open("NorlaTroConfig.ini")) {
                config.load(is);
            }
            isSwitch = Boolean.parseBoolean(String.valueOf(config.get("LoginSwitch")));
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        if (!isSwitch) {
            switchAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public void initContent() {
        initView();
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_logining");
    }


}
