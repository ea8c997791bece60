/*
 * Runs DouDouXiong_SDK against a plain Robolectric activity and records every callback in one
 * ordered list of strings. Both the aggregation core (CallBackAll) and the per-call ActionCallBack
 * write to that list. Each test calls init, then login and later calls, and compares the whole
 * list or its last entry. DdxLib.markPaid and DdxLib.failNextLogin set the outcome of the next
 * payment or login before the call is made.
 */
package com.lanritra.libs_doudouxiong;

import android.app.Activity;

import com.kyzh.sdk.init.DdxLib;
import com.lanritra.basicprj.bean.CsdkLoginBean;
import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DouDouXiong_SDKTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DouDouXiong_SDK sdk = new DouDouXiong_SDK();
    /** What the aggregation core was told, in order. */
    private final List<String> told = new ArrayList<>();
    /**
     * Set by loginSuccess so the test can inspect the bean the SDK built.
     */
    private CsdkLoginBean login;

    private final CallBackAll core = new CallBackAll() {
        public void authSuccess() {
            told.add("authSuccess");
        }

        public void authFail(int code, String message) {
            told.add("authFail " + code + " " + message);
        }

        public void loginSuccess(CsdkLoginBean bean) {
            login = bean;
            told.add("loginSuccess");
        }

        public void paySuccess(String message) {
            told.add("paySuccess " + message);
        }

        public void payFail(int code, String message) {
            told.add("payFail " + code + " " + message);
        }
    };

    /**
     * Action results are recorded as their code and data joined by a space, for example "1
     * success".
     */
    private final ActionCallBack action = (code, data) -> told.add(code + " " + data);

    /**
     * Every payment uses amount 6 and differs only by the order id placed in the
     * DeepCreateResponse.
     */
    private void pay(String orderId) {
        PayOrderInfoBean info = new PayOrderInfoBean();
        info.setAmount(6);
        DeepCreateResponse order = new DeepCreateResponse();
        order.setOrderid(orderId);
        sdk.csdkPay(activity, info, order, action);
    }

    @Test
    public void initLoginRoleReportPayAndLogout() {
        sdk.csdkInit(activity, core);
        sdk.csdkLogin(activity, action);
        sdk.csdkUpRoleMsg(activity, new RoleInfoBean("r1", "Hero", 12, "s1", "Server 1"), action);
        pay("ord-unpaid");
        sdk.csdkLogout(activity, action);

        // Login and payment answer through the core (loginSuccess, payFail with code 2), while the
        // role report and logout answer through the action callback with codes 1 and 5.
        assertEquals("[authSuccess, loginSuccess, 1 success, payFail 2 支付失败,msg=订单 ord-unpaid 未支付, 5 CONTINUE]",
                told.toString());
        // The login bean must carry a non-empty token and use one "ddx"-prefixed id as both user
        // id and open id.
        assertFalse(login.getToken().isEmpty());
        assertTrue(login.getUserId().startsWith("ddx"));
        assertEquals(login.getUserId(), login.getOpenId());
        JSONObject params = new JSONObject();
        // setChannelParams hands back the very object it was given.
        assertSame(params, sdk.setChannelParams(params));
    }

    @Test
    public void aPaidOrderIsReportedPaid() {
        sdk.csdkInit(activity, core);
        sdk.csdkLogin(activity, action);
        DdxLib.markPaid("ord-paid");
        pay("ord-paid");

        assertEquals("paySuccess 支付成功,订单号为ord-paid", told.get(told.size() - 1));
    }

    @Test
    public void aFailedLoginIsReported() {
        sdk.csdkInit(activity, core);
        DdxLib.failNextLogin("用户取消登录");
        sdk.csdkLogin(activity, action);

        // A failed login reaches the action callback with code 2 and the message set beforehand,
        // and never reaches the core's authFail.
        assertEquals("[authSuccess, 2 用户取消登录]", told.toString());
    }

    @Test
    public void aRoleReportBeforeLoginFails() {
        sdk.csdkInit(activity, core);
        sdk.csdkUpRoleMsg(activity, new RoleInfoBean("r1", "Hero", 12, "s1", "Server 1"), action);

        // Reporting a role with no login yields code 2 and the not-logged-in message on the action
        // callback.
        assertEquals("2 用户未登录", told.get(told.size() - 1));
    }
}
