/*
 * Replaces the rounded-rectangle outline of RoundImageView with a circle; drawing and sizing stay
 * in the base class, and setRadius has no visible effect here.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 圆形图片（头像）：按视图较短边为直径、居中裁剪成圆形
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void buildClipPath(int width, int height) {
        // For a 200 x 100 view the circle is centred at (100, 50) with radius 50, so both ends of
        // the image are cut off.
        mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
    }
}
