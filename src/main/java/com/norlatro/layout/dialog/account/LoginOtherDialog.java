/*
 * Lets the user log in through a separate authorization app instead of the current account.
 * Tapping the app row builds a deep link and starts that app; if nothing can handle the link, an
 * install tip offers a download page instead. The result comes back as a broadcast to
 * AuthReceiver, which is registered on the first launch and unregistered when the dialog leaves
 * the window. A success closes the dialog and logs in with the returned token, while cancelling or
 * pressing back restores the saved account.
 */
package com.norlatro.layout.dialog.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.dialog.CommonDialog;
import com.norlatro.layout.flow.LoginManager;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.storage.UserSession;

public class LoginOtherDialog extends BaseNothingDialog {

    public  ImageView  ivBack;
    public  ImageView  ivFun;
    public  TextView   tvFun;
    public  View       layoutFun;
    /**
     * Held so that a second install tip replaces the first rather than stacking, and so the tip's
     * own buttons can dismiss it.
     */
    private CommonDialog  tipDialog;
    /**
     * Null until the first authorization launch; unregisterReceiver resets it, so a later launch
     * registers afresh.
     */
    private AuthReceiver  receiver;


    public LoginOtherDialog(Context context) {
        super(context);
        setCancelable(true);
    }

    /**
     * 提示安装授权应用
     */
    private void showInstallTip(final Context context) {
        // Only a tip that is still showing is dismissed; the field is reassigned either way.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }

        tipDialog = new CommonDialog(mContext, "提示", "你还未安装番茄Fun，请先安装", "取消", "安装", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();

                // The download URL comes from the session's current time info. Any failure here,
                // such as a missing URL, is only printed, and the tip is already closed.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri contentUrl = Uri.parse(UserSession.getNowTimeInfo().getAppUrl());
                    intent.setData(contentUrl);
                    // Checks that some activity can view the URL before showing a chooser, since
                    // starting an intent that cannot be resolved throws.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                    } else {
                        ToastUtils.show("(MixSDK)请下载浏览器");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tipDialog.show();
    }

    private void launchAuthorization() {
        //注册授权回调
        if (receiver == null) {
            receiver = new AuthReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ylhzmarket.otherapp.auth");
            //结果只收持有授权应用签名级权限的应用（即授权应用本身）发来的，其他应用发的收不到
            mContext.registerReceiver(receiver, intentFilter, "com.ylwl.market.permission.AUTH", null);
        }

        // The link carries type 1, this app's package name and the channel code. The receiver
        // later compares the returned package name with its own.
        String query = String.format("ylhzmarket://otherapp/auth?type=%s&packagename=%s&gameplatid=%s", "1",
                mContext.getPackageName(), BaseConfig.CHANNEL_CODE);
        Intent intent = new Intent();
        intent.setData(Uri.parse(query));
        // NEW_TASK lets the start work even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no handler exists for the scheme, the authorization app is treated as absent and the
        // install tip is shown.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        } else {
            showInstallTip(mContext);
        }
    }

    @Override
    public void initContent() {
        ivBack = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_login_other_iv_back");
        ivFun = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_login_other_iv_fun");
        tvFun = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_login_other_tv_fun");
        layoutFun = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_login_other_layout_fun");


        // Cancel and the back arrow do the same thing: re-login with the saved account, then close
        // this dialog.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //登录上一个账户
                UserSession.reLoginWithSaved(mContext);
                DialogManager.getInstance().closeLoginOtherDialog();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录上一个账户
                UserSession.reLoginWithSaved(mContext);
                DialogManager.getInstance().closeLoginOtherDialog();
            }
        });


        layoutFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAuthorization();
            }
        });


        // Label and icon are read from the installed authorization app. If it is not installed,
        // the lookup throws, both stay null, and the layout's own text and image are kept.
        String appName = null;
        Drawable appIcon = null;
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.ylwl.market", PackageManager.GET_META_DATA);
            appName = pm.getApplicationLabel(applicationInfo).toString();
            appIcon = pm.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(appName)) {
            tvFun.setText(appName);
        }

        if (appIcon != null) {
            ivFun.setImageDrawable(appIcon);
        }
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_login_other");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver(mContext);
    }

    /**
     * remove授权receiver
     */
    public void unregisterReceiver(Context context) {
        // Guarded so that a second call, or a call before any launch, does nothing; unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }


    /**
     * 授权回调接收器
     */
    private class AuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String token = intent.getStringExtra("token");
            String userName = intent.getStringExtra("username");
            String packageName = intent.getStringExtra("packagename");
            if (TextUtils.equals(packageName, context.getPackageName())) {
                if (!TextUtils.isEmpty(result)) {
                    switch (result) {
                        case "1":
                            //授权成功，用返回的token登录
                            DialogManager.getInstance().closeLoginOtherDialog();
                            new LoginManager().loginWithBoxToken(mContext, token, userName);
                            break;
                        case "2":
                            ToastUtils.show("您取消了授权");
                            break;
                        case "3":
                            ToastUtils.show("番茄Fun已被占用，请稍后再试");
                            break;
                        default:
                            ToastUtils.show("授权失败");
                            break;
                    }
                } else {
                    ToastUtils.show("授权失败");
                }
            }
        }
    }


}
