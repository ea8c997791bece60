/*
 * Runs one named platform call on a worker thread and reports the outcome through ActionCallBack
 * as a code plus a payload. ApiClient.post does the HTTP work inside LoginRequestTask. The outcome
 * is code 1 with the data, code 2 with a message or the anti-addiction reply, or code 3 with the
 * message when offline. Subclasses only pick the endpoint, the response type and key/value
 * parameters, and may override showsFailure. Each object holds at most one task in pendingTask.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;

import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.LoginRequestTask;
import com.norlatro.layout.base.RequestException;
import com.norlatro.layout.bean.response.DeepLoginResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.FormValidator;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 一次平台请求：在工作线程上发出（经 LoginRequestTask，token 过期时刷新重试），结果回到主线程的回调：
 * 1 成功（应答的 data；登录类应答为 KEY_CHANNEL / KEY_JUHE 两个用户），2 失败（服务器的提示），
 * 3 没有网络。新的请求取消同一对象上未完成的旧请求，cancel 之后不再回调。
 */
public class ServerTask {

    protected final Context mContext;
    /**
     * The task started by the last send. It is cleared by cancel.
     */
    private LoginRequestTask pendingTask;

    public ServerTask(Context context) {
        this.mContext = context;
    }

    public void send(final ActionCallBack callBack, final String name, final Type type, final Object... params) {
        // Cancelling first means a second send on the same object replaces the first one, not runs
        // beside it.
        cancel();
        pendingTask = new LoginRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper doInBackground() throws RequestException {
                try {
                    return ApiClient.post(name, type, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RequestException("(MixSDK)加载失败,请稍后重试");
                }
            }

            @Override
            public void onSuccess(String msg, Object data) {
                if (callBack != null) {
                    // Login replies become a map of two users. Every other response type is passed
                    // through as parsed.
                    callBack.onActionResult(1, data instanceof DeepLoginResponse ? users((DeepLoginResponse) data) : data);
                }
            }

            @Override
            public void onError(String msg, ResultWrapper result) {
                // Connectivity is checked first, so with no network the caller gets code 3 even
                // when the server sent a reason.
                if (!FormValidator.isNetworkAvailable(mContext)) {
                    if (callBack != null) {
                        callBack.onActionResult(3, msg);
                    }
                } else if (result != null && "1".equals(result.getInLimit())) {
                    if (callBack != null) {
                        callBack.onActionResult(2, result);
                    }
                } else {
                    // A null server message falls back to the same generic text used for
                    // exceptions.
                    String message = msg != null ? msg : "(MixSDK)加载失败,请稍后重试";
                    if (showsFailure()) {
                        ToastUtils.show(message);
                    }
                    if (callBack != null) {
                        callBack.onActionResult(2, message);
                    }
                }
            }
        });
        // The thread pool lets requests from different objects run in parallel instead of queueing
        // on AsyncTask's serial executor.
        pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** 调用方不提示失败的请求（登录、注册、短信、绑定手机、实名）由这里提示服务器的消息。 */
    protected boolean showsFailure() {
        return false;
    }

    /**
     * Keys the channel user under KEY_CHANNEL and the aggregate user under KEY_JUHE, which is the
     * shape the login callers read on code 1.
     */
    private static HashMap<String, Object> users(DeepLoginResponse response) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_CHANNEL", response.getData());
        map.put("KEY_JUHE", response.getJuheData());
        return map;
    }

    public void cancel() {
        if (pendingTask != null) {
            pendingTask.onCancel();
            pendingTask = null;
        }
    }
}
