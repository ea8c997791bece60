/*
 * Drives registration from the login page against the server that SdkHost runs, by typing into
 * views looked up by resource id name and clicking them. The before hook starts the host,
 * authorises, agrees and calls login, so every test begins on the login page; the after hook stops
 * the host. Phone registration needs the SMS code the server keeps in smsCodes, so a test asks for
 * a code and awaits it before filling the page. Name registration passes through an info card and
 * a bind-phone page, and only then does the game get its login answer.
 */
package com.norlatro.layout.flow;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.dialog.VerifyCodeDialog;
import com.norlatro.layout.dialog.account.AccountInfoDialog;
import com.norlatro.layout.dialog.account.AccountRegisterDialog;
import com.norlatro.layout.dialog.account.BindPhoneDialog;
import com.norlatro.layout.dialog.account.RegisterTelDialog;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.storage.AccountStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.Account;
import platform.Host;
import platform.InitRoutes;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static testsupport.SdkHost.click;
import static testsupport.SdkHost.shown;
import static testsupport.SdkHost.type;
import static testsupport.SdkHost.view;

/**
 * Registration from the login page (AccountFlowHandler with its two hosts): a phone number with an
 * SMS code, or an account name; the new account is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * One number serves as the SMS target and as the account key, since the server's smsCodes and
     * accounts maps are both looked up by it.
     */
    private static final String PHONE = "13800000001";

    private SdkHost host;

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
        // Auth and agreement must come before login, because an unauthorised login is refused with
        // a toast and no page.
        host.authAndAgree();
        host.login();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** The phone register page, opened from the login page. */
    private Dialog phonePage() {
        // Clicking register replaces the login page, and the assertion fails at once if another
        // dialog shows, so later id lookups don't fail on the wrong page.
        host.loginPage().registerView.performClick();
        assertTrue(shown() instanceof RegisterTelDialog);
        return shown();
    }

    /**
     * Fills every field, the password included, so only the argument under test is invalid; agree
     * false lets a test reach the agreement check with an otherwise valid page.
     */
    private void fillPhonePage(Dialog page, String phone, String code, boolean agree) {
        type(page, "mixsdk_register_tel_et_account", phone);
        type(page, "mixsdk_register_tel_et_code", code);
        type(page, "mixsdk_register_tel_et_passwd", "phone-secret");
        ((CheckBox) view(page, "mixsdk_register_tel_cbx_agreement")).setChecked(agree);
    }

    @Test
    public void aPhoneRegistrationLogsTheNewUserIn() {
        Dialog page = phonePage();
        type(page, "mixsdk_register_tel_et_account", PHONE);
        click(page, "mixsdk_register_tel_tv_get_code");
        TextView getCode = (TextView) view(page, "mixsdk_register_tel_tv_get_code");
        // The countdown starts during the click itself: the label reads 60s and the button is
        // disabled before any server reply.
        assertEquals("重新获取(60s)", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // Sending the SMS is asynchronous, so the code exists only after the server has handled
        // the request.
        Host.await(() -> host.server.smsCodes.containsKey(PHONE));
        // One second of main-looper time moves the label from 60s to 59s, one tick per second.
        Host.pass(1000);
        assertEquals("重新获取(59s)", getCode.getText().toString());

        fillPhonePage(page, PHONE, host.server.smsCodes.get(PHONE), true);
        click(page, "mixsdk_register_tel_tv_confirm");
        // A non-empty loginAnswers means the game's login callback has fired.
        Host.await(() -> !host.loginAnswers.isEmpty());

        Account account = host.server.accounts.get(PHONE);
        assertEquals(PHONE, account.phone);
        assertEquals("phone-secret", account.password);
        UserInfo user = (UserInfo) host.loginAnswers.get(0);
        assertEquals(PHONE, user.getUserName());
        assertEquals(account.token, user.getToken());
        assertEquals(PHONE, MixSDK.getUserInfo().getUserName());
        // The password is saved locally under the phone number, so a later login page can fill it
        // in.
        assertEquals("phone-secret", new AccountStorage(host.app).getUserByAccount(PHONE).getPassword());
        assertNull(shown());
        String events = ShadowLog.getLogsForTag("AppLog").toString();
        // Registration counts as the login: the event log must record a successful phone register
        // and no separate log_in event.
        assertTrue(events, events.contains("register type=phone success=true") && !events.contains("log_in"));
    }

    @Test
    public void aBadPhoneNumberOrNoAgreementIsRefused() {
        Dialog page = phonePage();
        // A seven-digit number is refused locally, before any request is sent.
        type(page, "mixsdk_register_tel_et_account", "1380000");
        click(page, "mixsdk_register_tel_tv_get_code");
        assertEquals("(MixSDK)请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // A valid number with the agreement box unticked is refused with the agreement message.
        fillPhonePage(page, PHONE, "123456", false);
        click(page, "mixsdk_register_tel_tv_confirm");
        assertEquals("(MixSDK)请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        fillPhonePage(page, "1380000", "123456", true);
        click(page, "mixsdk_register_tel_tv_confirm");
        assertEquals("(MixSDK)请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // No SEND_SMS or REGISTER request reached the server, so all three refusals happened on
        // the device.
        assertNull(host.server.last("SEND_SMS"));
        assertNull(host.server.last("REGISTER"));
        assertSame(page, shown());
    }

    @Test
    public void aWrongCodeFailsAsTheServerSays() {
        Dialog page = phonePage();
        type(page, "mixsdk_register_tel_et_account", PHONE);
        click(page, "mixsdk_register_tel_tv_get_code");
        Host.await(() -> host.server.smsCodes.containsKey(PHONE));
        // Picks a code that cannot match: if the server's code is "000000", "111111" is used,
        // otherwise "000000".
        String wrong = host.server.smsCodes.get(PHONE).equals("000000") ? "111111" : "000000";

        fillPhonePage(page, PHONE, wrong, true);
        click(page, "mixsdk_register_tel_tv_confirm");
        // The expected toast is the server's own message, so the wait also proves the reply
        // reached the page.
        Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(host.server.accounts.containsKey(PHONE));
        assertTrue(host.loginAnswers.isEmpty());
        assertTrue(page.isShowing());
        assertTrue(ShadowLog.getLogsForTag("AppLog").toString().contains("register type=phone success=false"));
    }

    @Test
    public void aFailedSendStopsTheCountdown() {
        Dialog page = phonePage();
        type(page, "mixsdk_register_tel_et_account", PHONE);
        // Stopping the server before the click makes the SMS request fail.
        host.server.stop();
        click(page, "mixsdk_register_tel_tv_get_code");
        TextView getCode = (TextView) view(page, "mixsdk_register_tel_tv_get_code");
        // The button becomes enabled again only when the failure cancels the countdown, and the
        // label then reads the initial get-code text.
        Host.await(() -> getCode.isEnabled());

        assertEquals("获取验证码", getCode.getText().toString());
    }

    /** The account-name register page: "普通注册" on the phone register page. */
    private Dialog namePage(String name) {
        // The name page is reached only through the phone page. namePage also submits the form, so
        // callers see the result of registering.
        click(phonePage(), "mixsdk_register_tel_tv_nomal");
        Dialog page = shown();
        assertTrue(page instanceof AccountRegisterDialog);
        type(page, "mixsdk_account_login_et_account", name);
        type(page, "mixsdk_account_login_et_passwd", "name-secret");
        ((CheckBox) view(page, "mixsdk_account_login_cbx_agreement")).setChecked(true);
        click(page, "mixsdk_account_login_tv_confirm");
        return page;
    }

    @Test
    public void anAccountNameRegistrationShowsTheCardThenBindsAPhone() {
        Dialog page = namePage("player02");
        // A successful name registration closes the register page and shows a card with the chosen
        // name and password.
        Host.await(() -> shown() instanceof AccountInfoDialog);
        assertEquals("账号：player02", ((TextView) view(shown(), "mixsdk_account_info_tv_account")).getText().toString());
        assertEquals("密码：name-secret", ((TextView) view(shown(), "mixsdk_account_info_tv_passwd")).getText().toString());
        assertFalse(page.isShowing());

        click(shown(), "mixsdk_account_info_tv_confirm");
        Dialog bind = shown();
        assertTrue(bind instanceof BindPhoneDialog);
        // Confirming the card leads to binding a phone, and the game has still had no login
        // answer.
        assertTrue(host.loginAnswers.isEmpty());
        type(bind, "mixsdk_bind_phone_et_phone", PHONE);
        click(bind, "mixsdk_bind_phone_tv_get_code");
        Host.await(() -> host.server.smsCodes.containsKey(PHONE));
        type(bind, "mixsdk_bind_phone_et_code", host.server.smsCodes.get(PHONE));
        click(bind, "mixsdk_bind_phone_tv_confirm");
        Host.await(() -> !host.loginAnswers.isEmpty());

        UserInfo user = (UserInfo) host.loginAnswers.get(0);
        assertEquals("player02", user.getUserName());
        assertEquals(host.server.accounts.get("player02").token, user.getToken());
        assertEquals(PHONE, host.server.accounts.get("player02").phone);
        assertEquals(PHONE, MixSDK.getUserInfo().getBindingPhone());
        assertTrue(MixSDK.isLogin());
        assertNull(shown());
    }

    @Test
    public void withTheCaptchaSwitchOnRegistrationWaitsForTheRightDigits() {
        // The switch must be set before auth runs again, so that the init reply carries it.
        InitRoutes.switches.put("verificationStatus", "1");
        host.auth(SdkHost.gameData());
        namePage("player02");
        Dialog captcha = shown();
        assertTrue(captcha instanceof VerifyCodeDialog);

        type(captcha, "mixsdk_verify_et_code", "wrong");
        click(captcha, "mixsdk_verify_tv_confirm");
        assertEquals("(MixSDK)验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The right digits are read from the captcha's own label.
        type(captcha, "mixsdk_verify_et_code", ((TextView) view(captcha, "mixsdk_verify_tv_code")).getText().toString());
        click(captcha, "mixsdk_verify_tv_confirm");
        // Right after the correct confirm no REGISTER request has been sent; passing 100 ms lets
        // the delayed registration go out.
        assertNull(host.server.last("REGISTER"));
        Host.pass(100);
        Host.await(() -> shown() instanceof AccountInfoDialog);

        assertEquals("player02", host.server.last("REGISTER").param("account"));
    }

    @Test
    public void aTakenAccountNameFailsAsTheServerSays() {
        // The name is already taken with another password; after the refusal that password is
        // unchanged, so registration did not overwrite the account.
        host.server.addAccount("player02", "other-secret", null);
        Dialog page = namePage("player02");
        Host.await(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("other-secret", host.server.accounts.get("player02").password);
        assertTrue(host.loginAnswers.isEmpty());
        assertTrue(page.isShowing());
    }
}
