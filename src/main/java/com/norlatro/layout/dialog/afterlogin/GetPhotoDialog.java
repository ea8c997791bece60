/*
 * Shows a full-width sheet at the bottom of the screen with camera, album and cancel views, and
 * passes the choice to a SelectPhoto given by the caller. Every tap dismisses the sheet first;
 * camera and album then call the matching SelectPhoto method, and cancel calls neither. A tap
 * outside or the back key also closes it without any call.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseNothingDialog;

/**
 * Bottom sheet for the avatar: camera or album. The page itself starts the picker, so this only
 * tells it which one was chosen.
 */
public class GetPhotoDialog extends BaseNothingDialog implements View.OnClickListener {
    private SelectPhoto selectPhoto;
    private View cameraView;
    private View albumView;

    public interface SelectPhoto {
        void openCamera();

        void openPhotoAlbum();
    }

    public GetPhotoDialog(Context context, SelectPhoto selectPhoto) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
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
        cameraView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_select_photo_tv_cancel").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before the callback, so it is already closing when the picker
        // starts.
        dismiss();
        if (v == cameraView) {
            selectPhoto.openCamera();
        } else if (v == albumView) {
            selectPhoto.openPhotoAlbum();
        }
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are set after super.show(), when the window exists; full width and
        // bottom gravity then stretch the sheet across the bottom edge.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }
}
