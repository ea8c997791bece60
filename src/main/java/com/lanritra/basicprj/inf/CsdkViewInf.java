/*
 * Defines every call the aggregation layer makes on one channel adapter. These cover account
 * actions (init, login, switching, logout, role report, pay, exit), WeChat results, channel
 * parameters, the float view, and the forwarded Activity and Application lifecycle. Only init
 * reports through a CallBackAll kept for later results; the other account actions take an
 * ActionCallBack per call.
 */
package com.lanritra.basicprj.inf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;

import org.json.JSONObject;

/**
 * 聚合层与一个渠道适配器之间的接口：聚合层调用，适配器转给渠道SDK
 */
public interface CsdkViewInf {

    /**
     * The CallBackAll passed here also receives the login and payment results, so it must be kept
     * for the whole session.
     */
    void csdkInit(Activity activity, CallBackAll callBackAll);

    void csdkLogin(Activity activity, ActionCallBack actionCallBack);

    void csdkSwitchAccount(Activity activity, ActionCallBack actionCallBack);

    void csdkLogout(Activity activity, ActionCallBack actionCallBack);

    void csdkUpRoleMsg(Activity activity, RoleInfoBean roleInfoBean, ActionCallBack actionCallBack);

    /**
     * Gets both the game's order and the server-created order id.
     */
    void csdkPay(Activity activity, PayOrderInfoBean payOrderInfoBean, DeepCreateResponse deepCreateResponse, ActionCallBack actionCallBack);

    void csdkExit(Activity activity, ActionCallBack actionCallBack);

    /**
     * Takes no callback, unlike csdkExit.
     */
    void csdkExitFinish(Activity activity);

    /**
     * These four receive WeChat outcomes as plain values.
     */
    void authWechatRestlt(String result, String message, int status);

    void loginWechatRestlt(String result, String message, int status);

    void wechatShareResult(int resultCode);

    void payResultFromWechat(int resultCode);

    /**
     * Takes and returns a JSONObject, so an adapter can add its channel's parameters to the object
     * it gets.
     */
    JSONObject setChannelParams(JSONObject jsonObject);

    String getWXAppId();

    String getWXAppKey();

    void csdkShowFloatView(Activity activity);

    void csdkCloseFloatView(Activity activity);

    /**
     * The methods from here to csdkOnBackPressed mirror the Activity callbacks of the same names
     * and get the current activity.
     */
    void csdkOnStart(Activity activity);

    void csdkOnResume(Activity activity);

    void csdkOnRestart(Activity activity);

    void csdkOnStop(Activity activity);

    void csdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void csdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void csdkOnNewIntent(Activity activity, Intent intent);

    void csdkOnPause(Activity activity);

    void csdkOnConfigurationChanged(Activity activity, Configuration configuration);

    void csdkOnDestroy(Activity activity);

    void csdkOnBackPressed(Activity activity);

    /**
     * These mirror Application callbacks and run before any Activity exists.
     */
    void csdkAppOnCreate(Application application);

    void csdkOnAppConfigurationChanged(Application application, Configuration configuration);

    void csdkOnAppAttachBaseContext(Application application, Context context);
}
