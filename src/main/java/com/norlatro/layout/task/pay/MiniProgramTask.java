/*
 * Launches the WeChat mini program that takes the payment. A WeChat API object is created for
 * BaseConfig.WX_APP_ID and the app is registered. A launch request is then sent with the mini
 * program id and the path from the server parameters. The callback gets 2 with a message when
 * WeChat is missing or the request is not sent, and 13 when the jump request is accepted.
 */
package com.norlatro.layout.task.pay;

import android.app.Activity;

import com.pudding.net28.http.NameValuePair;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;

import java.util.List;

/**
 * 微信小程序支付：用预下单给的 AppId（BaseConfig.WX_APP_ID）与小程序原始 id（BaseConfig.WX_ORIGIN_ID）拉起小程序，
 * 路径取服务器参数中的 path。拉起后回调 13 与状态 "mini_program_jumped"，支付结果由宿主经
 * MixSDK.payResultFromWechat 转回；未安装微信或拉起失败回调 2 与提示。
 */
public class MiniProgramTask {

    private final Activity activity;
    private final List<NameValuePair> params;
    private final ActionCallBack callBack;

    public MiniProgramTask(Activity activity, List<NameValuePair> params, ActionCallBack callBack) {
        this.activity = activity;
        this.params = params;
        this.callBack = callBack;
    }

    public void launch() {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, BaseConfig.WX_APP_ID);
        // Checked before registerApp, so without WeChat the early return skips registration and
        // the launch.
        if (!api.isWXAppInstalled()) {
            callBack.onActionResult(2, "请先安装微信");
            return;
        }
        api.registerApp(BaseConfig.WX_APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = BaseConfig.WX_ORIGIN_ID;
        // If the server parameters hold no "path" entry, value returns null and the request goes
        // out with a null path.
        req.path = value("path");
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // A true result only means the request was handed to WeChat; the payment result arrives
        // later through the host.
        if (api.sendReq(req)) {
            callBack.onActionResult(13, "mini_program_jumped");
        } else {
            callBack.onActionResult(2, "拉起微信小程序失败");
        }
    }

    /**
     * Linear scan that returns the first pair whose name matches, so with duplicate names the
     * earliest wins; it returns null when none matches.
     */
    private String value(String name) {
        for (NameValuePair pair : params) {
            if (name.equals(pair.getName())) {
                return pair.getValue();
            }
        }
        return null;
    }
}
