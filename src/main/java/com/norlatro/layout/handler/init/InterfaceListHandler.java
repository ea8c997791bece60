/*
 * Fetches the interface list on a pool thread, then stores it in InterfacePrefs on the main thread
 * before reporting, so every later request can look up its address by interface name.
 */
package com.norlatro.layout.handler.init;

import android.content.Context;
import android.os.AsyncTask;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.storage.InterfacePrefs;
import com.norlatro.layout.util.FormValidator;

import java.util.Map;

/**
 * 初始化第一步：取服务器的接口列表（接口名 -> 地址及协议页等取值）存入 InterfacePrefs，之后的请求都按它寻址。
 * 成功回调 1，失败 2，没有网络 3。
 */
public class InterfaceListHandler {

    private final Context mContext;

    public InterfaceListHandler(Context context) {
        this.mContext = context;
    }

    public void requestInterfaces(final ActionCallBack callBack) {
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                try {
                    return ApiClient.requestInterfaceList();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Map<String, String> interfaces) {
                if (interfaces != null) {
                    // Saved before the callback so that whatever the callback starts already finds
                    // the addresses.
                    InterfacePrefs.getInstance().saveInterfaces(mContext, interfaces);
                    callBack.onActionResult(1, interfaces);
                } else {
                    // The failure is split only afterwards: 2 when
                    // FormValidator.isNetworkAvailable reports a network, otherwise 3.
                    callBack.onActionResult(FormValidator.isNetworkAvailable(mContext) ? 2 : 3, "(MixSDK)获取接口列表失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
