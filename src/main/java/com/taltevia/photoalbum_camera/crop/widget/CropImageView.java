/*
 * Keeps one Matrix, mMatrix, as the only map from the picture's intrinsic coordinates to the view.
 * place() rebuilds the frame rectangle, the dimming mask and a centred, just-covering matrix
 * whenever the picture, the view size or the frame size changes, so any zoom or pan is lost then.
 * Touch events change the matrix by pans and pinches, and keepCovered pulls it back after each
 * move. saveBitmapToFile inverts the same matrix to find the frame's area in the picture, so the
 * saved cut matches what the frame showed at the moment of the call.
 */
package com.taltevia.photoalbum_camera.crop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows a picture under a fixed crop frame. The picture is moved with one finger and zoomed with
 * two, and always covers the frame. saveBitmapToFile cuts out what lies under the frame, scales it
 * to the output size and writes it into the given folder off the main thread; the listener hears
 * the result on the main thread.
 */
public class CropImageView extends ImageView {

    /** The frame's shape; the crop screen uses the rectangle only. */
    public enum Style {
        RECTANGLE
    }

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }

    /**
     * Upper zoom as a multiple of minScale: a picture that needs 0.5 to cover the frame can reach
     * 2.0.
     */
    private static final float MAX_ZOOM = 4f;
    private Style mStyle = Style.RECTANGLE;
    /**
     * Requested frame size in view pixels; place shrinks it to at most 90% of the view on each
     * axis.
     */
    private int mFocusWidth = 250;
    private int mFocusHeight = 250;
    /**
     * Frame in view coordinates, written only by place; touch handling, drawing and saving all
     * read it.
     */
    private final RectF mFocusRect = new RectF();
    /**
     * Holds only a uniform scale and a translation, which currentScale relies on when it reads
     * MSCALE_X as the zoom.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private OnBitmapSaveCompleteListener mListener;
    /**
     * Copy made by the last rotate call, kept so recycleRes can free it.
     */
    private Bitmap mRotated;
    /**
     * Blocks a second save until the first one's result has been posted back to the main thread.
     */
    private boolean mSaving;
    private boolean mZooming;
    /**
     * Pan anchor (last pointer position) and the finger spacing of the previous pinch step.
     */
    private float mLastX, mLastY, mLastSpacing;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes ImageView draw through setImageMatrix, the only way mMatrix takes effect.
        setScaleType(ScaleType.MATRIX);
        mMaskPaint.setColor(0xAA000000);
        // Even-odd fill turns the frame rectangle, added inside the full-view rectangle, into a
        // hole, so only the outside is dimmed.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        mListener = listener;
    }

    public void setFocusStyle(Style style) {
        mStyle = style;
        invalidate();
    }

    public void setFocusWidth(int width) {
        mFocusWidth = width;
        // Also recentres the picture and resets its zoom.
        place();
    }

    public void setFocusHeight(int height) {
        mFocusHeight = height;
        place();
    }

    /** Returns the picture turned clockwise by degree; the input itself when there is nothing to turn. */
    public Bitmap rotate(Bitmap bitmap, int degree) {
        // Any multiple of 360, such as 0 or -720, returns the same object and stores nothing in
        // mRotated.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering is on to smooth the turned pixels; the source bitmap is not recycled here.
        mRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return mRotated;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new picture starts centred at minimum zoom.
        place();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Centres the frame (shrunk to fit the view) and the picture, zoomed just enough to cover it. */
    private void place() {
        Drawable d = getDrawable();
        // The fields are not set yet while ImageView's constructor runs.
        if (mMatrix == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Shrinks the frame to fit 90% of the view without changing its shape, never enlarging it:
        // a 250 px frame in a 200 px wide view gets fit 200*0.9/250 = 0.72, so 180 x 180.
        float fit = Math.min(1f, Math.min(getWidth() * 0.9f / mFocusWidth, getHeight() * 0.9f / mFocusHeight));
        float fw = mFocusWidth * fit, fh = mFocusHeight * fit;
        mFocusRect.set((getWidth() - fw) / 2, (getHeight() - fh) / 2, (getWidth() + fw) / 2, (getHeight() + fh) / 2);
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mMaskPath.addRect(mFocusRect, Path.Direction.CW);
        // Without a picture, or with one that has no intrinsic size, only the frame and mask are
        // updated; minScale would divide by that size.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float scale = minScale();
            mMatrix.setScale(scale, scale);
            // Centres the scaled picture on the frame: a 1000 x 500 picture at scale 0.5 is 500 x
            // 250 and is shifted so its centre meets the frame's centre.
            mMatrix.postTranslate(mFocusRect.centerX() - d.getIntrinsicWidth() * scale / 2,
                    mFocusRect.centerY() - d.getIntrinsicHeight() * scale / 2);
            setImageMatrix(mMatrix);
        }
        invalidate();
    }

    private float minScale() {
        Drawable d = getDrawable();
        // Larger of the two axis ratios, so the picture covers the frame on both axes: frame 250 x
        // 250 and picture 1000 x 500 give max(0.25, 0.5) = 0.5. Callers make sure a drawable with
        // a positive size is set.
        return Math.max(mFocusRect.width() / d.getIntrinsicWidth(), mFocusRect.height() / d.getIntrinsicHeight());
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Moves the picture back so that it covers the frame on every side. */
    private void keepCovered() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        // Because the zoom never drops below minScale, the picture is at least as large as the
        // frame, so at most one side per axis can fall short: a left edge at 110 with the frame's
        // at 100 gives dx = -10.
        float dx = r.left > mFocusRect.left ? mFocusRect.left - r.left : r.right < mFocusRect.right ? mFocusRect.right - r.right : 0;
        float dy = r.top > mFocusRect.top ? mFocusRect.top - r.top : r.bottom < mFocusRect.bottom ? mFocusRect.bottom - r.bottom : 0;
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable d = getDrawable();
        // Returning false without a picture lets the touch go to other views.
        if (d == null || d.getIntrinsicWidth() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new gesture starts as a pan.
                mZooming = false;
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastSpacing = spacing(event);
                // A pinch starts only when the two fingers are more than 10 px apart, which keeps
                // the later division by mLastSpacing away from zero.
                mZooming = mLastSpacing > 10f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mZooming && event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    // Spacing ratio times the current zoom, clamped to [minScale,
                    // minScale*MAX_ZOOM]: at 0.5 with spacing going from 100 to 150 px the target
                    // is 0.75, so factor 1.5.
                    float target = currentScale() * spacing / mLastSpacing;
                    target = Math.max(minScale(), Math.min(minScale() * MAX_ZOOM, target));
                    float factor = target / currentScale();
                    // Scaling about the midpoint of the two fingers keeps that point under them.
                    mMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mLastSpacing = spacing;
                } else if (!mZooming) {
                    // mZooming stays true after one finger of a pinch lifts, until the next
                    // ACTION_DOWN, so the remaining finger does not pan.
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                // Runs after both pans and zooms, since zooming out about the fingers can also
                // pull an edge inside the frame.
                keepCovered();
                setImageMatrix(mMatrix);
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what lets this view receive the rest of the gesture.
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Mask and border are drawn after the picture, so they lie on top of it.
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.drawRect(mFocusRect, mBorderPaint);
    }

    /**
     * Writes what lies under the frame, scaled to outputX x outputY, into folder as a JPEG. The
     * rectangular frame always gives a rectangle, whatever isSaveRectangle says. A save already
     * running makes this call do nothing.
     */
    public void saveBitmapToFile(File folder, final int outputX, final int outputY, final boolean isSaveRectangle) {
        Drawable d = getDrawable();
        if (mSaving || !(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            return;
        }
        mSaving = true;
        final Bitmap source = ((BitmapDrawable) d).getBitmap();
        // Copies the frame and inverts the matrix on the calling thread, so touches during the
        // save do not change the cut.
        final RectF area = new RectF(mFocusRect);
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        // Gives the frame in the drawable's intrinsic coordinates, which the crop then uses as
        // pixel coordinates of its bitmap.
        inverse.mapRect(area);
        final File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    // Rounds the area and clamps it to the bitmap: left -0.4 becomes 0, and a
                    // right edge past the bitmap is cut to its width.
                    int left = Math.max(0, Math.round(area.left));
                    int top = Math.max(0, Math.round(area.top));
                    int width = Math.min(source.getWidth(), Math.round(area.right)) - left;
                    int height = Math.min(source.getHeight(), Math.round(area.bottom)) - top;
                    // The cut is stretched to exactly outputX x outputY, so an aspect ratio
                    // different from the frame's distorts it.
                    Bitmap out = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, left, top, width, height),
                            outputX, outputY, true);
                    // The file's parent is folder, created here if missing.
                    file.getParentFile().mkdirs();
                    FileOutputStream stream = new FileOutputStream(file);
                    saved = out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.close();
                } catch (Exception e) {
                    // Any failure in cutting, scaling or writing leaves saved false, which reaches
                    // the listener as onBitmapSaveError.
                    e.printStackTrace();
                }
                final boolean success = saved;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the listener runs, so the listener may start the next
                        // save.
                        mSaving = false;
                        if (mListener != null) {
                            if (success) {
                                mListener.onBitmapSaveSuccess(file);
                            } else {
                                mListener.onBitmapSaveError(file);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the picture and frees the turned copy that rotate made. */
    public void recycleRes() {
        // The superclass call skips place(), and the picture is detached before the copy is
        // recycled, so the view never draws a recycled bitmap.
        super.setImageDrawable(null);
        if (mRotated != null && !mRotated.isRecycled()) {
            mRotated.recycle();
        }
        mRotated = null;
    }
}
