/*
 * Shows a two-button dialog that explains one permission and lets the user either go on without
 * requesting it or trigger the system request for it. The dialog's title and message are picked
 * from the permission string. The right button closes the dialog, runs a UsesPermission request
 * for that single permission, and then calls one of the two caller-supplied listeners depending on
 * the result. initContent fills the text first and then wires the buttons, because the listener
 * setup needs the button views that the text setup finds.
 */
package com.norlatro.layout.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.permission_new.UsesPermission;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.manager.DialogManager;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class PermissionDialog extends BaseNothingDialog {
    private TextView leftButton, rightButton;
    /**
     * Either a Manifest permission constant or one of the two action names matched in initView;
     * any other value, including null, gets the generic text.
     */
    private String permission;
    /**
     * Only read in onTips, where true suppresses the tips text unless PermissionConfirm is
     * enabled.
     */
    private boolean hideTips;
    private View.OnClickListener agreeListener;
    private View.OnClickListener refuseListener;

    public PermissionDialog(Context context, String permission, boolean hideTips, View.OnClickListener agreeListener, View.OnClickListener refuseListener) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.permission = permission;
        this.hideTips = hideTips;
        this.agreeListener = agreeListener;
        this.refuseListener = refuseListener;
    }

    private void initListener() {
        // The left button hands the click straight to agreeListener, with no permission request
        // and no dismissal by this class.
        leftButton.setOnClickListener(agreeListener);
        rightButton.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onClick(View v) {
                String[] permissions = new String[1];
                permissions[0] = permission;
                // The dialog is closed through the manager before the request starts, so the
                // system prompt or tips do not appear on top of it.
                DialogManager.getInstance().dismissDialog();
                // mContext must be an Activity here, or this cast throws ClassCastException before
                // any request is made.
                new UsesPermission((Activity) mContext, mContext.getApplicationContext(), permissions) {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(AntilazyLoad.class);
                        }
                    }

                    @Override
                    protected void onComplete(ArrayList<String> allowlist, ArrayList<String> refuselist, ArrayList<String> allowinlist, ArrayList<String> notalllist, ArrayList<String> unknowlist) {
                        // The base handling runs first; afterwards exactly one of the two
                        // listeners is called.
                        super.onComplete(allowlist, refuselist, allowinlist, notalllist, unknowlist);
                        // Only a non-empty notalllist selects agreeListener. For example,
                        // allowlist holding the permission and notalllist empty (or null) still
                        // leads to refuseListener.
                        if (notalllist != null && notalllist.size() != 0) {
                            // Both listeners are called with a null view, so they must not
                            // dereference their argument, and the chosen listener must itself be
                            // non-null.
                            PermissionDialog.this.agreeListener.onClick(null);
                        } else {
                            PermissionDialog.this.refuseListener.onClick(null);
                        }
                    }

                    @Override
                    protected String onTips(int requestCode, ArrayList<String> tipsPermission, boolean isNoTipsPermission) {
                        // With PermissionConfirm set the base tips are always used, whatever hideTips says.
                        // Otherwise null is returned unless hideTips is false, isNoTipsPermission
                        // is true and requestCode is positive.
                        if (BaseConfig.IS_PERMISSION_CONFIRM) {
                            return super.onTips(requestCode, tipsPermission, isNoTipsPermission);
                        } else {
                            if (PermissionDialog.this.hideTips) {
                                return null;
                            } else {
                                if (isNoTipsPermission && requestCode > 0) {
                                    return super.onTips(requestCode, tipsPermission, isNoTipsPermission);
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }.run();
            }
        });
    }

    private void initView() {
        // Widgets are looked up by resource name in mContentView, so the layout loaded by
        // getContentView must contain all five names.
        ImageView backView = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_iv_back");
        TextView title = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_tv_title");
        TextView message = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_tv_message");
        // leftButton and rightButton are only assigned here, so initListener relies on initView
        // having run first.
        leftButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_tv_left");
        rightButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_nomal_tv_right");

        // The back icon is always hidden, so the two buttons are the only controls this class
        // wires.
        backView.setVisibility(View.GONE);

        // Each branch below overwrites these, so the empty defaults never reach the views.
        String titleText = "";
        String tipsText = "";
        // The constant is on the left of each equals call, so a null permission matches nothing
        // and falls through to the generic text.
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            titleText = "允许访问你的“手机状态”";
            tipsText = "建议开启读取手机状态权限，便于我们标识你的设备。你也可以在“设置”中更改权限配置";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            titleText = "允许开启你的“写入存储”授权";
            tipsText = "建议开启写入存储权限，便于我们写入本地缓存的数据。你也可以在“设置”中更改权限配置";
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            titleText = "允许开启你的“读取存储”授权";
            tipsText = "建议开启读取存储权限，便于我们读取本地缓存的数据。你也可以在“设置”中更改权限配置";
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            titleText = "允许开启你的“相机”授权";
            tipsText = "你还没有开启相机权限，开启后即可拍照上传头像。你也可以在“设置”中更改权限配置";
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            titleText = "允许开启你的“录像”授权";
            tipsText = "你还没有开启录像权限，开启后即可拍照上传头像。你也可以在“设置”中更改权限配置";
        } else if (Manifest.permission.CALL_PHONE.equals(permission)) {
            titleText = "允许开启你的“电话拨打”授权";
            tipsText = "你还没有电话权限，开启后即可直接拨号客服电话。你也可以在“设置”中更改权限配置";
        } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            titleText = "允许开启你的“悬浮窗”授权";
            tipsText = "你还没有悬浮窗权限，开启后即可使用更多功能。你也可以在“设置”中更改权限配置";
        } else if ("ACTION_MANAGE_OVERLAY_PERMISSION".equals(permission)) {
            titleText = "允许开启你的“悬浮窗”授权";
            tipsText = "你还没有悬浮窗权限，开启后即可使用更多功能。你也可以在“设置”中更改权限配置";
        } else if ("ACTION_MANAGE_WRITE_SETTINGS".equals(permission)) {
            titleText = "允许开启你的“修改系统设置”授权";
            tipsText = "你还没有修改系统设置权限，开启后即可使用更多功能。你也可以在“设置”中更改权限配置";
        } else if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            titleText = "允许开启你的“修改系统设置”授权";
            tipsText = "你还没有修改系统设置权限，开启后即可使用更多功能。你也可以在“设置”中更改权限配置";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            titleText = "允许开启你的“位置”授权";
            tipsText = "你还没有开启位置权限，开启后便于我们定位你的位置。你也可以在“设置”中更改权限配置";
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            titleText = "开启你的“位置”授权";
            tipsText = "你还没有开启位置权限，开启后便于我们定位你的位置。你也可以在“设置”中更改权限配置";
        } else{
            titleText = "开启你的授权";
            tipsText = "你还没有开启权限。你也可以在“设置”中更改权限配置";
        }

        title.setText(titleText);
        message.setText(tipsText);
    }

    @Override
    public void initContent() {
        // Order matters: initListener calls methods on leftButton and rightButton, which would
        // still be null if it ran before initView.
        initView();
        initListener();
    }

    @Override
    public View getContentView() {
        // The layout is resolved by name at runtime through ReflectResource rather than through a
        // generated resource ID.
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_normal");
    }
}
