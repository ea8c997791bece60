/*
 * Uploads one Bitmap through OssUploader, using the credentials, endpoint and bucket held in
 * UserSession, and reports to an ActionCallBack on the main thread. doInBackground runs the upload
 * unless cancel() came first. onPostExecute maps the outcome to a result code: 1 with the returned
 * string, 2 when it is null, and 3 whenever cancel() was called.
 */
package com.norlatro.layout.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.OssUploader;
import com.ylwl.fixpatch.AntilazyLoad;

public class ImageUploadTask extends AsyncTask {
    private boolean cancelled = false;
    private ActionCallBack callBack;
    private Context mContext;
    private Bitmap bitmap = null;

    public ImageUploadTask(Context mContext, Bitmap bitmap, ActionCallBack callBack) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.callBack = callBack;
        this.mContext = mContext;
        this.bitmap = bitmap;
    }


    /**
     * 图片上传
     */
    private String uploadBitmap(Bitmap bitmap) {

        // A new client is built and initialised for every upload, using the application context.
        OssUploader ossUploader = new OssUploader(mContext.getApplicationContext(),
                UserSession.getAccessKey(),
                UserSession.getSecretKey(),
                UserSession.getEndPoint(),
                UserSession.getBucket());
        //初始化连接
        ossUploader.initClient();
        //发起上传图片请求
        return ossUploader.uploadBitmap(mContext.getApplicationContext(), bitmap);
    }

    protected String uploadInBackground(Void... voids) {
        String result = null;
        // A cancel is reported once, by onPostExecute.
        if (!cancelled) {
            result = uploadBitmap(bitmap);
        }
        return result;
    }

    /**
     * Only sets the flag read by uploadInBackground and onPostExecute. It is separate from
     * AsyncTask.cancel(boolean) and does not stop an upload already running, but that upload's
     * result is then dropped and reported as code 3.
     */
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    protected Object doInBackground(Object[] paramsObj) {
        // execute() on the raw type hands over an Object array, which is no Void array.
        return uploadInBackground();
    }

    /**
     * When AsyncTask.cancel(boolean) is used, onPostExecute is not called, and this override
     * passes nothing to the callback.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result){
        // Bridges the raw-type hook to the String overload; the cast holds because doInBackground
        // returns the String from uploadInBackground.
        onPostExecute((String)result);
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (cancelled) {
            if (callBack != null) {
                callBack.onActionResult(3, null);
            }
        } else if (callBack != null) {
            // OssUploader gives null for an upload that failed
            callBack.onActionResult(result != null ? 1 : 2, result);
        }
    }
}
