/*
 * Drives the forgotten-password flow end to end against the server held by SdkHost. Each test
 * first seeds accounts bound to one phone. verify then walks the first dialog from the login
 * page's forgot link, and reset fills in the new password and waits for the login page to return.
 * start must run authAndAgree and login so that a login page exists before verify runs. The
 * assertions read both the passwords the server stores and the fields the login page fills in
 * afterwards.
 */
package com.norlatro.layout.dialog.account;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norlatro.layout.bean.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platform.Host;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static testsupport.SdkHost.click;
import static testsupport.SdkHost.shown;
import static testsupport.SdkHost.type;
import static testsupport.SdkHost.view;

/** A forgotten password: the code sent to the bound phone, the account, the new password, login. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The bound phone, which two tests also use as an account name, so the login page is expected
     * to show it after a reset.
     */
    private static final String PHONE = "13800000002";

    private SdkHost host;

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
        // Authorisation and agreement come before login, which opens the login page that verify
        // starts from.
        host.authAndAgree();
        host.login();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** Step one from the login page: the phone, its code, "next". */
    private Dialog verify(String codeOf) {
        // Opens step one through the login page's forgot link, and the dialog on top must then be
        // a ForgotPasswordDialog.
        host.loginPage().forgotView.performClick();
        Dialog step = shown();
        assertTrue(step instanceof ForgotPasswordDialog);
        type(step, "mixsdk_forgot_et_account", PHONE);
        click(step, "mixsdk_forgot_tv_get_code");
        // Waits until the server has recorded a code for the phone, so a null codeOf can read the
        // real code; any other string is sent as given.
        Host.await(() -> host.server.smsCodes.containsKey(PHONE));
        type(step, "mixsdk_forgot_et_code", codeOf == null ? host.server.smsCodes.get(PHONE) : codeOf);
        click(step, "mixsdk_forgot_tv_confirm");
        // Waits for any of three outcomes: the reset dialog for one account, the chooser for
        // several, or a toast on refusal. verify asserts none of them and returns the first step
        // so the caller can check it is still showing.
        Host.await(() -> shown() instanceof ResetPasswordDialog || shown() instanceof AccountChooseDialog
                || ShadowToast.getTextOfLatestToast() != null);
        return step;
    }

    private void reset(String password) {
        // reset requires the reset dialog on top. It types the same password into both fields so
        // the confirmation matches, then waits until the login page is back.
        assertTrue(shown() instanceof ResetPasswordDialog);
        type(shown(), "mixsdk_reset_et_passwd", password);
        type(shown(), "mixsdk_reset_et_passwd_confirm", password);
        click(shown(), "mixsdk_reset_tv_confirm");
        Host.await(() -> host.loginPage() != null);
    }

    @Test
    public void theNewPasswordLogsIn() {
        // The account name equals the phone, so the reset page's account label shows the phone
        // after its prefix.
        host.server.addAccount(PHONE, "old-secret", PHONE);
        verify(null);
        assertEquals("账号：" + PHONE, ((TextView) view(shown(), "mixsdk_reset_tv_account")).getText().toString());
        reset("new-secret");

        assertEquals("new-secret", host.server.accounts.get(PHONE).password);
        assertEquals(PHONE, host.loginPage().accountEdit.getText().toString());
        assertEquals("new-secret", host.loginPage().passwordEdit.getText().toString());
        // The number of answers before the click is handed to awaitLogin, so the login this click
        // causes is the one awaited.
        int answers = host.loginAnswers.size();
        host.loginPage().confirmView.performClick();
        UserInfo user = host.awaitLogin(answers);
        assertEquals(PHONE, user.getUserName());
    }

    @Test
    public void aPhoneWithSeveralAccountsAsksWhichOne() {
        host.server.addAccount(PHONE, "phone-secret", PHONE);
        // A second account bound to the same phone makes verify end on the chooser, which then
        // lists two radio buttons.
        host.server.addAccount("player03", "name-secret", PHONE);
        verify(null);
        assertTrue(shown() instanceof AccountChooseDialog);
        RadioGroup group = (RadioGroup) view(shown(), "mixsdk_account_choose_group");
        assertEquals(2, group.getChildCount());
        RadioButton player03 = null;
        // Finds the button by its text, so the order in which the chooser lists accounts does not
        // matter.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if ("player03".equals(button.getText().toString())) {
                player03 = button;
            }
        }
        // If no button matched, player03 is still null and this call throws.
        player03.performClick();
        click(shown(), "mixsdk_account_choose_tv_confirm");
        reset("new-secret");

        assertEquals("new-secret", host.server.accounts.get("player03").password);
        // Only the chosen account's password changes; the other account on the same phone keeps
        // its old one.
        assertEquals("phone-secret", host.server.accounts.get(PHONE).password);
        assertEquals("player03", host.loginPage().accountEdit.getText().toString());
    }

    @Test
    public void aWrongCodeIsRefusedAsTheServerSays() {
        host.server.addAccount(PHONE, "old-secret", PHONE);
        // A code that is not the sent one is refused by the server, so the first step stays open
        // and the stored password is unchanged.
        Dialog step = verify("not-the-code");

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(step.isShowing());
        assertEquals("old-secret", host.server.accounts.get(PHONE).password);
    }
}
