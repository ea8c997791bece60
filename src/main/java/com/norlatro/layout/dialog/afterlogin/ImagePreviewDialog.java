/*
 * Steps through a list of picture URLs in one dialog. The index field is shared by the tap handler
 * and showImage: a tap advances it, and showImage loads whatever URL it points at into the single
 * ImageView through the shared ImageLoader.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseFullScreenDialog;

import java.util.ArrayList;

/**
 * Full-screen picture. A tap shows the next of the given pictures, and closes after the last.
 */
public class ImagePreviewDialog extends BaseFullScreenDialog {
    /**
     * The starting value must satisfy 0 <= index < urls.size(), because initContent shows
     * urls.get(index) straight away.
     */
    private int index;
    private ArrayList<String> urls;
    private ImageView imageView;

    public ImagePreviewDialog(Context context, int index, ArrayList<String> urls) {
        super(context);
        this.index = index;
        this.urls = urls;
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_image_preview");
    }

    @Override
    public void initContent() {
        imageView = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_image_preview_iv");
        // The listener sits on the whole content view, so a tap anywhere in the dialog advances
        // the picture.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with 3 URLs and a start of 1: the first tap makes index 2 and shows the
                // last picture. The next tap makes it 3, which is >= 3, so the dialog closes.
                index++;
                if (index >= urls.size()) {
                    dismiss();
                } else {
                    showImage();
                }
            }
        });
        showImage();
    }

    private void showImage() {
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(urls.get(index), imageView, true);
    }
}
