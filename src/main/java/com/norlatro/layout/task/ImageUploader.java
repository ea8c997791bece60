/*
 * Keeps at most one image upload owned by this instance. Each upload call first cancels any
 * earlier ImageUploadTask, then starts a new one on the shared AsyncTask thread pool. The caller's
 * callback goes straight to that task.
 */
package com.norlatro.layout.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 上传一张图片（头像、反馈截图），由 ImageUploadTask 在工作线程上传：1 得到图片地址，3 已取消。
 */
public class ImageUploader {

    private final Context mContext;
    private ImageUploadTask task;

    public ImageUploader(Context context) {
        this.mContext = context;
    }

    public void upload(Bitmap bitmap, ActionCallBack callBack) {
        // Dropping the previous task before creating the next one means the field only ever refers
        // to the latest upload.
        cancel();
        task = new ImageUploadTask(mContext, bitmap, callBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
