/*
 * Each setGifImageByPath call picks one of two drawing paths. A decodable animation becomes
 * mMovie, and onDraw renders the frame for the elapsed time and schedules the next one. Otherwise
 * the file is decoded as a bitmap and shown by ImageView, or defaultDrawable is shown.
 * setDefaultDrawable clears mMovie, which hands drawing back to ImageView.
 */
package com.norlatro.layout.widget.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlatro.layout.main.MixSDK;

/**
 * 可播放GIF的ImageView（菜单图标、支付页广告）：setGifImageByPath 播放下载到本地的GIF，
 * 静态图片照常显示，文件无法解码时显示默认图片。
 */
public class GifView extends ImageView {
    // 正在播放的GIF，静态图片时为 null
    private Movie mMovie;
    // 开始播放的时间
    private long mMovieStart;

    public GifView(Context context) {
        super(MixSDK.getViewContext(context));
    }

    public GifView(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr);
    }

    /**
     * 停止播放，显示给定的图片
     */
    public void setDefaultDrawable(Drawable drawable) {
        mMovie = null;
        setImageDrawable(drawable);
    }

    /**
     * 显示本地文件 path 里的图片：GIF 循环播放并缩放到视图大小，其他图片按 scaleType 显示，
     * 无法解码时显示 defaultDrawable。
     *
     * @param mode 1 (the only value the callers pass): play the GIF fitted to the view, in a loop
     */
    public void setGifImageByPath(String path, int mode, Drawable defaultDrawable) {
        Movie movie = null;
        // Errors of any kind are caught, so a bad file falls through to the bitmap and
        // default-drawable checks.
        try {
            movie = Movie.decodeFile(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A zero duration or size would break the modulo and the scale in onDraw, so such a movie
        // is not played.
        if (movie != null && movie.duration() > 0 && movie.width() > 0 && movie.height() > 0) {
            setImageDrawable(null);
            // Movie draws only on a software canvas.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            mMovie = movie;
            mMovieStart = SystemClock.uptimeMillis();
            invalidate();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            // Clears any movie left from an earlier call before the bitmap is shown.
            setDefaultDrawable(null);
            setImageBitmap(bitmap);
        } else {
            setDefaultDrawable(defaultDrawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        // Elapsed time wraps around the duration, so with a 1000 ms GIF at 2350 ms the frame at
        // 350 ms is drawn, which makes the animation loop.
        int time = (int) ((SystemClock.uptimeMillis() - mMovieStart) % mMovie.duration());
        mMovie.setTime(time);
        canvas.save();
        // Each axis is scaled separately to fill the view, so the GIF's aspect ratio is not kept.
        canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // onDraw runs only while the view is shown, so the animation stops with it.
        postInvalidateOnAnimation();
    }
}
