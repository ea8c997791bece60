/*
 * Separate methods per outcome: init uses authSuccess and authFail, login uses loginSuccess, and
 * payment uses paySuccess and payFail.
 */
package com.lanritra.basicprj.callback;

import com.lanritra.basicprj.bean.CsdkLoginBean;

/**
 * 渠道适配器交给聚合层的结果（初始化、登录、支付）
 */
public interface CallBackAll {

    void authSuccess();

    void authFail(int code, String message);

    void loginSuccess(CsdkLoginBean loginBean);

    void paySuccess(String message);

    void payFail(int code, String message);
}
