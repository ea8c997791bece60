/*
 * Clips the normal ImageView drawing to an outline rebuilt on every onDraw from the current size.
 * Subclasses change the shape only by overriding buildClipPath, as CircleImageView does. mRadius
 * starts at 0, which gives a plain rectangle until setRadius is called.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlatro.layout.main.MixSDK;

/**
 * 圆角图片：按 setRadius 设定的圆角（像素）裁剪图片
 */
public class RoundImageView extends ImageView {
    /**
     * Protected so that buildClipPath overrides can add their own shape; onDraw resets it before
     * each build.
     */
    protected final Path mClipPath = new Path();
    private final RectF mRectF = new RectF();
    private int mRadius;

    public RoundImageView(Context context) {
        super(MixSDK.getViewContext(context));
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr);
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    /**
     * 释放图片：the view drops its drawable, so the bitmap can be freed once no one else holds it.
     * Bitmaps are not recycled here, because the caller or an image cache may still use them.
     */
    public void recycle() {
        setImageDrawable(null);
    }

    /**
     * Builds the clip outline for a view of this size.
     */
    protected void buildClipPath(int width, int height) {
        mRectF.set(0, 0, width, height);
        mClipPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without the reset, each frame would add another shape to the same path.
        mClipPath.reset();
        buildClipPath(getWidth(), getHeight());
        // save and restore keep the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
