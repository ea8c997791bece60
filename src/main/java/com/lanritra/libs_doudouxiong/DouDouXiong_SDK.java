/*
 * Maps the CsdkViewInf interface onto the DdxLib channel library. csdkInit must run first: it
 * keeps the CallBackAll, reads three config values from assets and starts DdxLib, and login, role
 * upload and pay all reuse those fields. A successful login stores the channel's name as user_id,
 * which is later sent with role info. Init, login success and pay results go to the CallBackAll,
 * while switch, logout, role and exit answer through the per-call ActionCallBack. Most lifecycle
 * hooks and the Wechat-named callbacks are empty.
 */
package com.lanritra.libs_doudouxiong;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.lanritra.basicprj.bean.CsdkLoginBean;
import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;
import com.lanritra.basicprj.inf.CsdkViewInf;
import com.lanritra.basicprj.utils.FileUtil;
import com.kyzh.sdk.init.DdxLib;
import com.kyzh.sdk.listener.AccountListener;
import com.kyzh.sdk.listener.PayListener;
import com.kyzh.sdk.listener.PushRoleListener;
import com.kyzh.sdk.listener.initListener;

import org.json.JSONObject;

public class DouDouXiong_SDK implements CsdkViewInf {

    /**
     * Filled by csdkInit from asset config and null before it runs. APP_ID is also sent with every
     * role upload.
     */
    private String LOGIN_KEY;
    private String PAY_KEY;
    private String APP_ID;//渠道项目ID

    /**
     * Empty until a login succeeds, then holds the name from the latest AccountListener.success.
     */
    private String user_id="";
    /**
     * Set only in csdkInit. The login and pay listeners call through it, so csdkInit must have run
     * before their results arrive.
     */
    private CallBackAll mCallBackAll;
    @Override
    public void csdkInit(Activity activity,  CallBackAll callBackAll) {
        //sdk初始化
        mCallBackAll=callBackAll;
        // Each value is looked up by its key using the activity as context.
        LOGIN_KEY = FileUtil.getStrConfigFassets(activity,"LOGIN_KEY");
        PAY_KEY = FileUtil.getStrConfigFassets(activity,"PAY_KEY");
        APP_ID = FileUtil.getStrConfigFassets(activity,"APP_ID");
        // A successful init reports authSuccess. A failed one reports authFail.
        DdxLib.init(activity, APP_ID, LOGIN_KEY, PAY_KEY, true, new initListener() {
            @Override
            public void success() {
               mCallBackAll.authSuccess();
            }

            @Override
            public void error() {
                // The channel's error() carries no detail, so the code -1 and a fixed message are
                // sent.
                mCallBackAll.authFail(-1, "渠道未返回错误信息");
            }
        });
    }

    /**
     * Opens the channel login dialog. A failure goes to actionCallBack with code 2 and the
     * channel's message. A success goes to mCallBackAll.loginSuccess, and actionCallBack is not
     * called.
     */
    @Override
    public void csdkLogin(final Activity activity,final  ActionCallBack actionCallBack) {
        //渠道登录操作
        DdxLib.startLoginDialog(activity, new AccountListener() {

            @Override
            public void error(String msg) {
                //失败
                actionCallBack.onActionResult(2,msg);
            }

            @Override
            public void success(String token, String name) {
                //name 唯一用户id

                user_id=name;


                Log.e("成功",name);
                // The channel name is used as both openId and userId, alongside the channel token.
                CsdkLoginBean mCsdkLoginBean=new CsdkLoginBean();
                mCsdkLoginBean.setToken(token);
                mCsdkLoginBean.setOpenId(name);
                mCsdkLoginBean.setUserId(name);
                mCallBackAll.loginSuccess(mCsdkLoginBean);
                // DdxLib.bind runs only after loginSuccess has been delivered, with the same
                // activity.
                DdxLib.bind(activity);
            }
        });
    }

    /**
     * Makes no channel call and only answers code 5 with "CONTINUE". csdkLogout and csdkExit
     * behave the same way.
     */
    @Override
    public void csdkSwitchAccount(Activity activity, ActionCallBack actionCallBack) {
        //渠道切换账号操作
        actionCallBack.onActionResult(5,"CONTINUE");
    }

    @Override
    public void csdkLogout(Activity activity, ActionCallBack actionCallBack) {
        //渠道退出操作
        actionCallBack.onActionResult(5,"CONTINUE");
    }

    /**
     * The role level is sent as a string, the fourth argument is fixed at "0", and user_id is ""
     * if no login has succeeded. The result is 1 with "success" or 2 with the channel's message.
     */
    @Override
    public void csdkUpRoleMsg(Activity activity, RoleInfoBean roleInfoBean, final ActionCallBack actionCallBack) {
        // 用于渠道上报角色信息
        DdxLib.pushRoleInfo(roleInfoBean.getRole_name(),roleInfoBean.getRole_id(),String.valueOf(roleInfoBean.getRole_level()),"0",roleInfoBean.getServer_id(),roleInfoBean.getServer_name(),user_id,APP_ID, new PushRoleListener() {
            @Override
            public void success() {
                actionCallBack.onActionResult(1,"success");
            }

            @Override
            public void error(String name) {
                actionCallBack.onActionResult(2,name);
            }
        });
    }

    /**
     * The amount goes through String.valueOf, so its text depends on getAmount's type: a double
     * 6.0 gives "6.0" and an int 6 gives "6". Results go to mCallBackAll: paySuccess with the
     * channel's order in the text, or payFail with code 2. The actionCallBack passed in is not
     * called.
     */
    @Override
    public void csdkPay(Activity activity, PayOrderInfoBean payOrderInfoBean, DeepCreateResponse deepCreateResponse,  ActionCallBack actionCallBack) {
        //部分渠道支付需要用到订单号 ，已放在deepCreateResponse.getOrderid();
        DdxLib.startPay(activity,String.valueOf(payOrderInfoBean.getAmount()),deepCreateResponse.getOrderid(), new PayListener() {
            @Override
            public void success(String order) {
                //成功操作
                mCallBackAll.paySuccess("支付成功,订单号为"+order);
            }
            @Override
            public void error(String msg) {
                //失败操作
                mCallBackAll.payFail(2, "支付失败,msg="+msg);
            }
        });
    }

    @Override
    public void csdkExit(Activity activity, ActionCallBack actionCallBack) {
        //退出游戏操作
        actionCallBack.onActionResult(5,"CONTINUE");
    }

    /**
     * Empty; there is no channel step after exit.
     */
    @Override
    public void csdkExitFinish(Activity activity) {

    }

    @Override
    public void authWechatRestlt(String result, String message, int status) {
        //微登授权回调，不足或者多余请删除

    }

    @Override
    public void loginWechatRestlt(String result, String message, int status) {
        //微登登陆回调，不足或者多余请删除

    }

    @Override
    public void wechatShareResult(int resultCode) {
        //微登分享结果回调，不足或者多余请删除

    }


    @Override
    public void payResultFromWechat(int resultCode) {
        //微登结果回调，不足或者多余请删除

    }

    /**
     * Returns the given object unchanged and adds no channel parameters.
     */
    @Override
    public JSONObject setChannelParams(JSONObject jsonObject) {
        return jsonObject;
    }

    /**
     * Both Wechat app id and key are answered with null.
     */
    @Override
    public String getWXAppId() {
        return null;
    }

    @Override
    public String getWXAppKey() {
        //微信登录对应的app 秘钥
        return null;
    }


    @Override
    public void csdkShowFloatView(Activity activity) {
    //显示浮标
    }

    @Override
    public void csdkCloseFloatView(Activity activity) {
//隐藏浮标
    }

    @Override
    public void csdkOnStart(Activity activity) {
//onstart入口
    }

    @Override
    public void csdkOnResume(Activity activity) {
//onResume入口
    }

    @Override
    public void csdkOnRestart(Activity activity) {
//onRestart入口
    }

    @Override
    public void csdkOnStop(Activity activity) {
//onStop入口
    }




    @Override
    public void csdkOnActivityResult(Activity activity, int requestCode,
                                     int resultCode, Intent data) {
    //onActivityResult入口
    }




    @Override
    public void csdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
//onRequestPermissionsResult入口
    }

    @Override
    public void csdkOnNewIntent(Activity activity, Intent intent) {
//onNewIntent入口
    }

    @Override
    public void csdkOnPause(Activity activity) {
//onPause入口
    }

    @Override
    public void csdkOnConfigurationChanged(Activity activity, Configuration configuration) {
//onConfigurationChanged入口
    }

    @Override
    public void csdkOnDestroy(Activity activity) {
//onDestroy入口
    }



    @Override
    public void csdkOnBackPressed(Activity activity) {
//onbackpressed入口
    }

    /**
     * Only logs the application's class name at error level.
     */
    @Override
    public void csdkAppOnCreate(Application application) {
//application onCreate入口
        Log.e("csdkAppOnCreate",application.getClass().getName());
    }

    @Override
    public void csdkOnAppConfigurationChanged(Application application, Configuration configuration) {
//application onConfigurationChanged入口
    }

    @Override
    public void csdkOnAppAttachBaseContext(Application application, Context context) {
//application attachBaseContext入口
    }





}
