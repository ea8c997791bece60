/*
 * An ImageView that registers itself with an ImageLoader under its image path while it is attached
 * to a window, and unregisters that path when it is detached. Both the loader and the path must be
 * set before attachment for registration to happen, and a null path skips it. Drawing errors from
 * the base class are caught and printed instead of being thrown.
 */
package com.taltevia.photoalbum_camera.photoalbum.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ylwl.fixpatch.AntilazyLoad;
import com.taltevia.photoalbum_camera.photoalbum.util.ImageLoader;

public class ListImageView extends ImageView {

    private ImageLoader imageLoader;
    private String imagePath;

    public ListImageView(Context context) {
        super(context);
        // Boolean.FALSE unboxes to false, so this block never runs and only references
        // AntilazyLoad.class.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public ListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public ListImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (imagePath != null) {
            imageLoader.addView(this, imagePath);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (imagePath != null) {
            // Removal is keyed by the path held at detach time, so the path should be set before
            // the view is attached.
            imageLoader.removeView(imagePath);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
