/*
 * A bottom sheet with camera, album and cancel choices, where any tap closes the sheet first.
 * Cancel reports straight to SelectPhoto. Camera or album go through requestPick, which asks for
 * runtime permissions when needed, and then through launchPicker. launchPicker installs a one-shot
 * result handler in FloatCallbackManager and starts the picker activity with a matching request
 * code. Every outcome that returns reaches SelectPhoto as succeed, cancel or failure.
 */
package com.norlatro.layout.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.FloatCallbackManager;
import com.norlatro.layout.util.PermissionUtils;
import com.taltevia.photoalbum_camera.camera.Camera2$PortPluginActivity;
import com.taltevia.photoalbum_camera.common.StatisticsParams;
import com.taltevia.photoalbum_camera.photoalbum.PhotoAlbum$PortPluginActivity;

import java.io.File;

/**
 * Bottom sheet that picks one picture, from the album or (when withCamera) the camera, for a page
 * of the panel. The picker answers through the panel's onActivityResult, which hands it to the
 * child activity-result slot of FloatCallbackManager.
 */
public class SelectBottomSheetDialog extends BaseNothingDialog implements View.OnClickListener {
    private boolean withCamera;
    private SelectPhoto selectPhoto;
    private View cameraView;
    private View albumView;
    private View cancelView;

    /**
     * Each pick that returns calls exactly one of these methods. succeed receives both the file
     * path and a file Uri built from that path.
     */
    public interface SelectPhoto {
        void succeed(String path, Uri uri);

        void cancel();

        void failure(int code, String msg);
    }

    public SelectBottomSheetDialog(Context context, boolean withCamera, SelectPhoto selectPhoto) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.withCamera = withCamera;
        this.selectPhoto = selectPhoto;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_select_photo");
    }

    @Override
    public void initContent() {
        cameraView = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_select_photo_tv_camera");
        albumView = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_select_photo_tv_album");
        cancelView = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_select_photo_tv_cancel");
        // When withCamera is false the camera row is hidden with GONE, so it still has a listener
        // but cannot be tapped.
        cameraView.setVisibility(withCamera ? View.VISIBLE : View.GONE);
        cameraView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before branching means the sheet is gone for every choice, including ones
        // that later fail.
        dismiss();
        if (v == cancelView) {
            selectPhoto.cancel();
        } else {
            requestPick(v == cameraView);
        }
    }

    private void requestPick(final boolean camera) {
        // mContext must be an Activity, because permission requests and startActivityForResult
        // need one. Otherwise this cast throws.
        final Activity activity = (Activity) mContext;
        // Runtime permission requests happen only when both the device and the app's target are
        // API 23 or later. Otherwise the permissions granted at install are relied on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // Both permissions are requested even for the album. Any code other than 1, such as 2
            // or 3, is passed on to failure unchanged.
            PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ActionCallBack() {
                @Override
                public void onActionResult(int code, Object data) {
                    if (code == 1) {
                        launchPicker(activity, camera);
                    } else {
                        selectPhoto.failure(code, "没有相机或存储权限");
                    }
                }
            });
        } else {
            launchPicker(activity, camera);
        }
    }

    private void launchPicker(Activity activity, boolean camera) {
        // The handler is installed before the activity starts, so the result cannot arrive before
        // it. A newer pick replaces an older handler.
        FloatCallbackManager.getInstance().setChildActivityResultHandler(new FloatCallbackManager.ActivityResultHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results with other request codes are ignored and leave the handler installed, so
                // a pick that is still waiting is not lost.
                if (requestCode != StatisticsParams.REQUEST_CODE_TO_CAMERA && requestCode != StatisticsParams.REQUEST_CODE_TO_PHOTOALBUM) {
                    return;
                }
                // Cleared at the first matching result, which makes the handler one-shot.
                FloatCallbackManager.getInstance().setChildActivityResultHandler(null);
                String path = data == null ? null : data.getStringExtra(StatisticsParams.EXTRA_RESULT_ITEMS);
                // The album answers a single picture with the camera's result code as well.
                if (resultCode != StatisticsParams.RESULT_CODE_FROM_CAMERA) {
                    selectPhoto.cancel();
                } else if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    selectPhoto.failure(resultCode, "图片获取失败");
                } else {
                    selectPhoto.succeed(path, Uri.fromFile(new File(path)));
                }
            }
        });
        Intent intent;
        if (camera) {
            intent = new Intent(activity, Camera2$PortPluginActivity.class);
        } else {
            intent = new Intent(activity, PhotoAlbum$PortPluginActivity.class);
            // The album opens in single-select mode capped at one item, which matches the single
            // path read back from the result.
            intent.putExtra(StatisticsParams.REQUEST_PA_ISSINGLE_SELECT, true);
            intent.putExtra(StatisticsParams.REQUEST_PA_SELECT_LIST_MAX_NUM, 1);
        }
        activity.startActivityForResult(intent, camera ? StatisticsParams.REQUEST_CODE_TO_CAMERA : StatisticsParams.REQUEST_CODE_TO_PHOTOALBUM);
    }

    @Override
    public void show() {
        super.show();
        // The window attributes are changed after super.show(), once the window has been set up.
        // The width fills the screen and the gravity pins the sheet to the bottom.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }
}
