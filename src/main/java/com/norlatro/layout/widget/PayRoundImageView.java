/*
 * ImageView that clips everything its onDraw paints to a rectangle with 6dp rounded corners. The
 * path and rectangle are allocated once in init and rebuilt from the current size on every draw.
 */
package com.norlatro.layout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PayRoundImageView extends ImageView {
    private RectF  mRectF;
    private Path   mPath;
    /**
     * Eight radii as x/y pairs for the four corners; the field initializer runs after the super
     * constructor returns, so getContext() is already available. At density 3.0 each value is
     * 6*3+0.5 = 18.5, truncated to 18 px.
     */
    private float[] radii={
        dp2px(6),dp2px(6),dp2px(6),dp2px(6),
        dp2px(6),dp2px(6),dp2px(6),dp2px(6),
    };
    public PayRoundImageView(Context context) {
        super(context);
        init();
    }

    public PayRoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayRoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PayRoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private int dp2px(float dp){
        float density = getContext().getResources().getDisplayMetrics().density;
        // 四舍五入
        return (int) (dp*density+0.5f);
    }

    private void init(){
        mPath = new Path();
        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are read on every draw so size changes take effect, and the path is reset so
        // shapes from earlier draws do not pile up.
        int w = getWidth();
        int h = getHeight();
        mRectF.set(0,0,w,h);
        mPath.reset();
        //圆角方框
        mPath.addRoundRect(mRectF,radii, Path.Direction.CW);
        //切图
        canvas.clipPath(mPath);

        super.onDraw(canvas);
    }
}
