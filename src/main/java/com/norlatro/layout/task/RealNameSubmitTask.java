/*
 * Submits the real name, ID number and username to REAL_NAME_SUBMIT. The caller's callback is
 * wrapped so that the verification field of a successful reply is turned into a result code before
 * it is passed on. showsFailure is switched on for this task.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 提交实名信息（接口 REAL_NAME_SUBMIT）。应答的 isIdVerified：“1” 认证通过 → 1；“2” 已提交待审核 → 5；
 * 其它（“3” 未通过）→ 2 并带回该结果；请求失败 → 2 并提示服务器的消息。
 */
public class RealNameSubmitTask extends ServerTask {

    public RealNameSubmitTask(Context context) {
        super(context);
    }

    public void submit(final ActionCallBack callBack, String realName, String idCard, String userName) {
        send(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Only a success code that comes with a parsed RealNameVerifiedInfo is remapped;
                // any other code and its data pass through untouched.
                if (code == 1 && data instanceof RealNameVerifiedInfo) {
                    String verified = ((RealNameVerifiedInfo) data).getIsIdVerified();
                    // Example: isIdVerified "2" gives 5, while "3" or null gives 2 and data still
                    // carries the info object.
                    code = "1".equals(verified) ? 1 : "2".equals(verified) ? 5 : 2;
                }
                callBack.onActionResult(code, data);
            }
        }, "REAL_NAME_SUBMIT", new TypeToken<ResultWrapper<RealNameVerifiedInfo>>() {
        }.getType(), "real_name", realName, "id_card", idCard, "username", userName);
    }

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
