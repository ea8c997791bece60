/*
 * Checks the server for an SDK patch. checkHotFix wraps a form POST in a BaseTask, and RequestTask
 * runs it on the thread pool. The RequestTask result is then mapped onto the caller's
 * OUniActionCallBack. The answer's data is parsed as HotFixResponse by ApiClient.post.
 */
package com.dranolix.gamesdk.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.dranolix.gamesdk.api.OUniApi;
import com.dranolix.gamesdk.api.OUniException;
import com.dranolix.gamesdk.callback.OUniActionCallBack;
import com.dranolix.gamesdk.constants.OUniConstants;
import com.dranolix.gamesdk.core.BaseTask;
import com.dranolix.gamesdk.model.bean.HotFixResponse;
import com.dranolix.gamesdk.net.ApiClient;
import com.dranolix.gamesdk.task.RequestTask;

import java.util.Map;

/**
 * 服务器相关请求
 */
public class ServerManager {

    private static ServerManager instance;

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized ServerManager getInstance() {
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }

    /**
     * 热修复检查：asks the server for a patch of this SDK and answers the callback with 1 and the
     * server's HotFixResponse, or 2 and the reason when the request fails.
     */
    public void checkHotFix(Context context, final OUniActionCallBack callback, final String sdkCode, final String sdkVersion,
                            final String fixCode, final String fixVersion, final String deepChannel) {
        // No preparation on the main thread; all work happens in doInBackground.
        BaseTask check = new BaseTask(context) {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws OUniException {
                Map<String, String> params = ApiClient.gameParams();
                // These keys are added after gameParams; deep_channel already exists there, so its
                // value is replaced in place. If deepChannel is null, ApiClient.post skips the
                // pair and no deep_channel is sent at all.
                params.put("sdk_code", sdkCode);
                params.put("sdk_version", sdkVersion);
                params.put("fix_code", fixCode);
                params.put("fix_version", fixVersion);
                params.put("deep_channel", deepChannel);
                try {
                    // OUniApi.isV2JHState() picks the V2 or V1 path, so the same parameters go to
                    // either server.
                    return ApiClient.post(OUniApi.isV2JHState() ? OUniConstants.HOT_FIX_URL_V2 : OUniConstants.HOT_FIX_URL_V1,
                            params, HotFixResponse.class);
                } catch (Exception e) {
                    // Every failure, including a non-success answer, becomes an OUniException with
                    // a prefixed message. RequestTask turns only that type into a failure result.
                    throw new OUniException("热修复检查失败：" + e.getMessage());
                }
            }
        };
        // The result is handed on as is: state 1 passes the HotFixResponse, anything else passes
        // code 2 with RequestTask's error message.
        new RequestTask(check, (successState, message, object) ->
                callback.onActionResult(successState == 1 ? 1 : 2, successState == 1 ? object : message))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
