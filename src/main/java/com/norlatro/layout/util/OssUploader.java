/*
 * Uploads a bitmap as a Base64 JPEG through ApiClient.post to UPLOAD_IMAGE and returns the image
 * URL from the reply. initClient must be called first, otherwise every upload returns null. The
 * call blocks, so it belongs on a worker thread. Of the constructor arguments, only bucket is
 * kept.
 */
package com.norlatro.layout.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.http.ApiClient;

import java.io.ByteArrayOutputStream;

/**
 * 图片上传（头像、反馈截图）。对象存储的客户端不可得，图片以 JPEG 的 Base64 经平台服务器上传
 * （接口 UPLOAD_IMAGE，存入 bucket），得到图片地址。在工作线程上同步调用；失败时为 null。
 */
public class OssUploader {

    private final String bucket;
    private boolean ready;

    public OssUploader(Context context, String accessKey, String secretKey, String endPoint, String bucket) {
        this.bucket = bucket;
    }

    public void initClient() {
        ready = true;
    }

    public String uploadBitmap(Context context, Bitmap bitmap) {
        if (!ready || bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes at JPEG quality 90; NO_WRAP below keeps line breaks out of the Base64 text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        try {
            ResultWrapper<String> result = ApiClient.post("UPLOAD_IMAGE", new TypeToken<ResultWrapper<String>>() {
            }.getType(), "bucket", bucket, "image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            // Success needs state "0" and no error_code. Any other reply, and any exception from
            // the request, yields null.
            return "0".equals(result.getState()) && result.getError_code() == null ? result.getData() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
