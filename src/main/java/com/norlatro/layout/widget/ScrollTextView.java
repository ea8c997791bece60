/*
 * With a non-zero speed, onDraw draws the text itself at mOffset inside the padding, then moves
 * mOffset by mSpeed and schedules the next frame, so the whole animation loop lives in onDraw.
 * With speed 0, drawing falls back to TextView. A text change resets the offset.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlatro.layout.main.MixSDK;

/**
 * 单行滚动文字（跑马灯）：文字每帧移动 speed 个像素，负数向左、正数向右，移出一侧后从另一侧重新进入
 */
public class ScrollTextView extends TextView {
    // 每帧移动的像素，0 时不滚动
    private int mSpeed;
    // 文字左端相对于视图左内边距的位置
    private float mOffset;

    public ScrollTextView(Context context) {
        super(MixSDK.getViewContext(context));
        setSingleLine(true);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
        setSingleLine(true);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr);
        setSingleLine(true);
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text starts again from the left edge.
        mOffset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSpeed == 0) {
            super.onDraw(canvas);
            return;
        }
        String text = getText().toString();
        Paint paint = getPaint();
        // TextView's own drawing is skipped on this path, so the paint colour is taken from the
        // current text colour here.
        paint.setColor(getCurrentTextColor());
        float textWidth = paint.measureText(text);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the glyph box vertically: top is negative and bottom positive, so a height of 40
        // with top -14 and bottom 4 gives a baseline of (40 - 4 + 14) / 2 = 25.
        float baseline = (getHeight() - metrics.bottom - metrics.top) / 2f;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), 0, getWidth() - getPaddingRight(), getHeight());
        canvas.drawText(text, getPaddingLeft() + mOffset, baseline, paint);
        canvas.restore();
        mOffset += mSpeed;
        // Example: viewWidth 300, textWidth 120, speed -2. Once mOffset passes -120 the text has
        // fully left on the left and restarts at 300, just outside the right edge.
        if (mSpeed < 0 && mOffset < -textWidth) {
            mOffset = viewWidth;
        } else if (mSpeed > 0 && mOffset > viewWidth) {
            mOffset = -textWidth;
        }
        // onDraw runs only while the view is shown, so the scrolling stops with it.
        postInvalidateOnAnimation();
    }
}
