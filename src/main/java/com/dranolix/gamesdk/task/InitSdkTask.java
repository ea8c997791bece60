/*
 * Reports the game, channel, app version and SDK version to the server once, as an AsyncTask.
 * doInBackground builds the form from ApiClient.gameParams plus its own keys and posts it. It
 * stores any failure in error. onPostExecute then logs either that error or the server's data.
 */
package com.dranolix.gamesdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dranolix.gamesdk.api.OUniApi;
import com.dranolix.gamesdk.component.SdkInfo;
import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.dranolix.gamesdk.net.ApiClient;
import com.pudding.log.Logger;

import java.util.Map;

/**
 * SDK初始化上报：把游戏、渠道和SDK版本报给服务器
 */
public class InitSdkTask extends AsyncTask<Void, Void, String> {

    /**
     * The two server paths differ only in letter case; OUniApi.isV2JHState() picks one.
     */
    private static final String INIT_URL_V1 = "api/initSdk";
    private static final String INIT_URL_V2 = "Api/initSdk";

    private final String packageName;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes that hand-off
     * visible.
     */
    private String error;

    public InitSdkTask(Context context) {
        // Only the package name is kept, so the task holds no reference to the Context.
        this.packageName = context.getPackageName();
    }

    @Override
    protected String doInBackground(Void... voids) {
        Map<String, String> params = ApiClient.gameParams();
        // Replaces the package_name that gameParams took from OUniConstants with the running app's
        // own package name.
        params.put("package_name", packageName);
        params.put("app_version", OUniSDKManager.getInstance().getAppVersion());
        params.put("channel_key", OUniSDKManager.getInstance().getChannelKey());
        params.put("sdk_version", SdkInfo.getInstance().getSDKVersion());
        try {
            // The data is parsed as a plain Object and turned into text only for the log; absent
            // data gives "null".
            return String.valueOf(ApiClient.post(OUniApi.isV2JHState() ? INIT_URL_V2 : INIT_URL_V1, params, Object.class));
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        if (error != null) {
            Logger.e("OUni init failed: " + error);
        } else {
            Logger.i("OUni init: " + answer);
        }
    }
}
