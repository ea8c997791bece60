/*
 * Asks the server through the inherited send whether a resource patch exists and, when the answer
 * carries a download address, starts a background download into files/MixFix while handing the
 * answer to the caller unchanged. The download then runs on its own and reports back only through
 * a main-thread Handler, which records the patch directory and status in FixSharedPreferences when
 * the task sends message 3; any other message is ignored.
 */
package com.norlatro.layout.handler.init;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlatro.hotupdata.FixSharedPreferences;
import com.norlatro.layout.bean.BundleInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;
import com.norlatro.layout.task.BundleDownloadTask;

import java.io.File;

/**
 * 检查资源补丁（接口 HOT_UPDATE）。有新补丁时在后台下载解压到 files/MixFix，完成后记入
 * FixSharedPreferences（patch_path_now、patch_path_updata_status=3），下次启动 MixSDK 即用其中的
 * MixFixResApk.apk。检查的结果立即回调，下载不阻塞初始化。
 */
public class HotUpdateHandler extends ServerTask {

    public HotUpdateHandler(Context context) {
        super(context);
    }

    public void checkUpdate(final ActionCallBack callBack, String sdkVersion, String fixVersion, int type) {
        send(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // All three conditions must hold; a BundleInfo with an empty address is passed on
                // but nothing is downloaded.
                if (code == 1 && data instanceof BundleInfo && !TextUtils.isEmpty(((BundleInfo) data).getDownLoadUrl())) {
                    download((BundleInfo) data);
                }
                // Called for every answer, after the download has only been started, so
                // initialization never waits for it.
                callBack.onActionResult(code, data);
            }
        }, "HOT_UPDATE", new TypeToken<ResultWrapper<BundleInfo>>() {
        }.getType(), "sdk_version", sdkVersion, "fix_version", fixVersion, "type", type);
    }

    private void download(BundleInfo bundle) {
        final String dir = mContext.getFilesDir().getAbsolutePath() + File.separator + "MixFix";
        bundle.setPath(dir);
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread the
        // task posts from.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    FixSharedPreferences.getInstance(mContext).saveKey("patch_path_now", dir);
                    FixSharedPreferences.getInstance(mContext).saveKey("patch_path_updata_status", "3");
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets the download run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        new BundleDownloadTask(mContext, bundle, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
