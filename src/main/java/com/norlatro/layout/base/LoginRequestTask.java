/*
 * Runs a login-related RequestCallBack on an AsyncTask and maps the outcome to a code: 1 success,
 * 2 failure, 3 cancelled or offline, 4 expired login. runRequest accepts state 0 directly, tries a
 * token refresh for state 10 and a second call for state 4, and writes refreshed tokens to
 * AccountStorage and UserSession. handleResult turns code 4 into a forced logout instead of a
 * callback. Every other code goes to the callback unless the task was cancelled.
 */
package com.norlatro.layout.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pudding.log.Logger;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.DeepLoginResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.storage.AccountStorage;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.storage.InterfacePrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.FormValidator;
import com.ylwl.fixpatch.AntilazyLoad;

public class LoginRequestTask extends AsyncTask<Void, Void, Integer> {
    private Context mContext;
    private boolean cancelled;
    private RequestCallBack callBack;
    /**
     * Holds whichever response is current: the first call, the refresh response or the repeated
     * call. handleResult reads it after runRequest returns.
     */
    private ResultWrapper result;

    public LoginRequestTask(Context context, RequestCallBack callBack) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.cancelled = false;
        this.callBack = callBack;
        this.mContext = context;
    }

    /**
     * Every callback call here runs on the worker thread. Each response is checked for an error
     * code and a state before the state decides the path.
     */
    protected Integer runRequest(Void... params) {
        int res = 1;
        try {
            if (this.cancelled) {
                res = 3;
                return res;
            }
            // Offline sets 3 without returning early and falls through to the final return.
            if (!FormValidator.isNetworkAvailable(this.mContext)) {
                res = 3;
            }
            else {
                if (this.callBack != null) {
                    this.result = this.callBack.doInBackground();
                    if (this.result == null) {
                        res = 2;
                        return res;
                    }
                    if (!(this.result instanceof ResultWrapper)) {
                        res = 2;
                        return res;
                    }
                    if ((this.result != null) && ((this.result instanceof ResultWrapper)) && (this.result.getError_code() != null)) {
                        res = 2;
                        return res;
                    }
                    // From here the state is non-null, and only 0 counts as success without
                    // further work.
                    if ((this.result != null) && ((this.result instanceof ResultWrapper)) && (this.result.getState() == null)) {
                        res = 2;
                        return res;
                    }

                    if ((this.result == null) || (!this.result.getState().equals("0"))) {

                        // State 10 triggers a token refresh. A failed refresh or any exception
                        // gives 4, which ends in logout.
                        if (result.getState().equals("10")) {
                            try {
                                ResultWrapper resultAgain = ApiClient.refreshToken(new TypeToken<ResultWrapper<UserInfo>>() {
                                    {
                                        if (Boolean.FALSE) {
                                            System.out.println(AntilazyLoad.class);
                                        }
                                    }
                                }.getType());
                                Logger.e(resultAgain.getState());
                                Logger.e(result.getError_code());
                                Logger.e("" + resultAgain.getData());
                                // The refresh counts only when its state is 0 and it carries data.
                                if ("0".equals(resultAgain.getState()) && result.getError_code() == null && resultAgain.getData() != null) {
                                    //收到token成功
                                    UserInfo userInfo;
                                    // Logged in: the new tokens and a fresh last-login time go
                                    // into the session user, which is saved with addAccount and
                                    // replaced in UserSession by a copy. Not logged in: the
                                    // account named by the first response is loaded from storage
                                    // and updated. An unknown account gives 4, and an empty
                                    // account name skips the storage update.
                                    if (MixSDK.isLogin()) {
                                        AccountStorage accountStorage = new AccountStorage(mContext);
                                        userInfo = UserSession.getUserInfo();
                                        if (userInfo != null) {
                                            userInfo.setAccessToken(((UserInfo) resultAgain.getData()).getAccessToken());
                                            userInfo.setRefreshToken(((UserInfo) resultAgain.getData()).getRefreshToken());
                                            // The last-login time is the current epoch
                                            // milliseconds as text.
                                            userInfo.setLastLoginTime("" + System.currentTimeMillis());
                                            accountStorage.addAccount(userInfo);
                                            accountStorage.close();
                                            UserSession.setUserInfo(new UserInfo(userInfo, false));
                                        }
                                    } else {
                                        String account = result.getAccount();
                                        if (!TextUtils.isEmpty(account)) {
                                            AccountStorage accountStorage = new AccountStorage(mContext);
                                            userInfo = accountStorage.getUserByAccount(account);
                                            // A stored entry without an account name counts as
                                            // unknown.
                                            if (userInfo == null || TextUtils.isEmpty(userInfo.getAccount())) {
                                                accountStorage.close();
                                                res = 4;
                                                return res;
                                            }
                                            userInfo.setAccessToken(((UserInfo) resultAgain.getData()).getAccessToken());
                                            userInfo.setRefreshToken(((UserInfo) resultAgain.getData()).getRefreshToken());
                                            userInfo.setLastLoginTime("" + System.currentTimeMillis());
                                            accountStorage.updateAccount(userInfo);
                                            accountStorage.close();
                                        }
                                    }

                                    // When the stored LOGIN interface URL equals the first
                                    // response's local host URL, the refresh response itself
                                    // becomes the result and the call is not repeated. Otherwise
                                    // the callback runs again and must return state 0.
                                    if (InterfacePrefs.getInstance().getString("LOGIN").equals(result.getLocalHostURL())) {
                                        this.result = resultAgain;
                                        res = 1;
                                        return res;
                                    }

                                    // Repeats the original request now that the stored tokens are
                                    // updated.
                                    this.result = this.callBack.doInBackground();

                                    // A null repeated result fails the instanceof test and gives
                                    // 2.
                                    if (!(this.result instanceof ResultWrapper)) {
                                        res = 2;
                                        return res;
                                    }
                                    if ((this.result != null) && ((this.result instanceof ResultWrapper)) && (this.result.getError_code() != null)) {
                                        res = 2;
                                        return res;
                                    }
                                    if ((this.result != null) && ((this.result instanceof ResultWrapper)) && (this.result.getState() == null)) {
                                        res = 2;
                                        return res;
                                    }
                                    if ((this.result != null) && (this.result.getState() != null) && (!this.result.getState().equals("0"))) {
                                        res = 2;
                                        return res;
                                    }
                                } else {
                                    res = 4;
                                    return res;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                res = 4;
                                return res;
                            }
                        } else if (result.getState().equals("4")) {
                            // State 4 with a logged-in session is retried once, but only when the
                            // response carries a non-empty access token that differs from the
                            // session's. Otherwise, or if the retry throws, the code is 4.
                            if (MixSDK.isLogin() && !TextUtils.isEmpty(result.getAccessToken()) && !result.getAccessToken().equals(UserSession.getUserInfo().getAccessToken())) {
                                //当前已经登录了
                                try {
                                    this.result = this.callBack.doInBackground();
                                    if (!(this.result instanceof ResultWrapper)) {
                                        res = 2;
                                        return res;
                                    }
                                    if ((this.result != null) && ((this.result instanceof ResultWrapper)) && (this.result.getError_code() != null)) {
                                        res = 2;
                                        return res;
                                    }
                                    if ((this.result != null) && ((this.result instanceof ResultWrapper)) && (this.result.getState() == null)) {
                                        res = 2;
                                        return res;
                                    }
                                    if ((this.result != null) && (this.result.getState() != null) && (!this.result.getState().equals("0"))) {
                                        res = 2;
                                        return res;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    res = 4;
                                    return res;
                                }
                            } else {
                                res = 4;
                                return res;
                            }
                        } else {
                            // Any other non-zero state is a plain failure.
                            res = 2;
                            return res;
                        }
                    }
                }
            }
        } catch (RequestException e) {
            // Only the first callback call can reach this catch. Failures in the refresh and retry
            // paths are caught above and give 4.
            e.printStackTrace();
            res = 2;
        }
        return res;
    }

    protected void handleResult(Integer res) {
        super.onPostExecute(res);
        try {
            int i = 0;
            String msg = "";
            // Example: code 2 with an empty server message shows the default failure text, while
            // code 4 with a server message shows that message in the toast.
            if (res == 1) {
                i = 1;
                if ((this.result instanceof ResultWrapper))
                    msg = this.result.getErrcMsg();
            } else if (res == 2) {
                i = 0;
                msg = "(MixSDK)加载失败,请稍后重试";
                if ((this.result != null) && ((this.result instanceof ResultWrapper)) && !TextUtils.isEmpty(this.result.getErrcMsg()))
                    msg = this.result.getErrcMsg();
            } else if (res == 3) {
                i = 2;
                msg = "(MixSDK)您的网络未连接，请先连接网络";
            } else if (res == 4) {
                //登录有效期超时
                if ((this.result != null) && ((this.result instanceof ResultWrapper)) && !TextUtils.isEmpty(this.result.getErrcMsg()))
                    msg = this.result.getErrcMsg();
                else
                    msg = "(MixSDK)登录有效期超时， 请重新登录";
                // Code 4 shows a toast, turns off auto login and logs the account out. It then
                // returns before any callback, even when the task was cancelled.
                ToastUtils.show( msg);
                ChannelPrefs.getInstance(mContext).saveBooleanKey(ChannelPrefs.IS_AUTO_LOGIN_KEY, false );
                MixSDK.logoutAccount();
                return;
            }
            if ((!(this.cancelled)) && (this.callBack != null) && (res != 4)) {
                if (i == 1) {
                    // A DeepLoginResponse is passed whole. Any other response passes only its data
                    // to onSuccess, along with the server message.
                    if (this.result instanceof DeepLoginResponse)
                        this.callBack.onSuccess(msg, this.result);
                    else
                        this.callBack.onSuccess(msg, this.result.getData());
                } else {
                    // Failures also pass the last response, which is null when no call produced
                    // one.
                    this.callBack.onError(msg, this.result);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // If delivering the result throws, the callback gets one generic failure instead, with
            // the response when there is one.
            if ((!(this.cancelled)) && (this.callBack != null) && (res != 4)) {
                if ((this.result instanceof ResultWrapper))
                    this.callBack.onError("(MixSDK)加载失败,请稍后重试", this.result);
                else
                    this.callBack.onError("(MixSDK)加载失败,请稍后重试", null);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void handleCancelled(Integer res) {
        // Marks the task cancelled so handleResult sends no success or error callback.
        this.cancelled = true;
        super.onCancelled(res);
    }

    @Override
    protected Integer doInBackground(Void[] params)
    {
        return runRequest(params);
    }

    @Override
    protected void onPostExecute(Integer res)
    {
        handleResult(res);
    }

    @Override
    protected void onCancelled()
    {
        this.cancelled = true;
        super.onCancelled();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCancelled(Integer res)
    {
        handleCancelled(res);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Runs on the main thread before runRequest starts, so the callback can prepare first.
        if (this.callBack != null)
            this.callBack.onPreExecute();
    }

    public void onCancel()
    {
        // The flag is set before cancel(true), so runRequest returns 3 at once if it has not
        // passed its first check yet.
        this.cancelled = true;
        cancel(true);
    }
}
