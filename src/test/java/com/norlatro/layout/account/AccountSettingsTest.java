/*
 * Walks the account settings pages reached from the personal page, end to end against host.server.
 * Each test logs a fresh account in with the ball, clicks through personal centre, settings and
 * account settings, then types into fields and clicks buttons found by resource name. Results are
 * checked on both sides: in the server's Account object and in the text the pages show. Host.await
 * polls for results that arrive asynchronously. SMS codes are read from the server's smsCodes map,
 * never typed as fixed values, so each code step clears the phone's entry, triggers the send and
 * waits for the new code.
 */
package com.norlatro.layout.account;

import android.view.View;

import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.profile.edit.PersonalCenterFragment;
import com.norlatro.layout.profile.edit.PersonalCenterTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platform.Account;
import platform.Host;
import testsupport.PanelPages;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.PanelPages.click;
import static testsupport.PanelPages.text;
import static testsupport.PanelPages.type;
import static testsupport.PanelPages.view;

/** Settings from the personal page: account settings, password, phone, real name, cancellation. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * A new host is started before each test and stopped after it, so accounts and login state do
     * not carry over between tests.
     */
    private SdkHost host;
    private Account account;
    private PanelPages pages;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Logs in (with the phone, when one is given) and opens settings, then account settings. */
    private AccountSettingFragment accountSettings(String phone) {
        // account is kept so tests can read the password, phone and ID card the server stored; a
        // null phone creates an account with no phone bound.
        account = host.server.addAccount("player1", "secret1", phone);
        host.loggedInWithBall("player1", "secret1");
        pages = PersonalCenterTest.personal(host);
        click(pages.top(PersonalCenterFragment.class), "mixsdk_rlay_item_setting");
        click(pages.top(SettingFragment.class), "mixsdk_setting_account");
        return pages.top(AccountSettingFragment.class);
    }

    /** Clicks a code button and reads the code the stand-in "sent" to the phone. */
    private String code(android.support.v4.app.Fragment page, String button, String phone) {
        // Clearing the entry first makes the wait below see only the code sent by this click,
        // never one left over from an earlier send to the same phone.
        host.server.smsCodes.remove(phone);
        click(page, button);
        Host.await(() -> host.server.smsCodes.containsKey(phone));
        return host.server.smsCodes.get(phone);
    }

    @Test
    public void changesThePasswordThenLogsInWithTheNewOne() {
        click(accountSettings(null), "mixsdk_update_password");
        UpdatePasswordFragment password = pages.top(UpdatePasswordFragment.class);
        // With no bound phone the code section is hidden, and the old password is asked for
        // instead.
        assertEquals(View.GONE, view(password, "mixsdk_certification_layout").getVisibility());
        type(password, "mixsdk_old_password", "secret1");
        type(password, "mixsdk_new_password", "secret2");
        type(password, "mixsdk_confirm_password", "secret2");
        click(password, "mixsdk_confirm");
        Host.await(() -> "(MixSDK)密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the SDK ends the login; Host.pass lets 1000 ms go by before that
        // is checked.
        Host.pass(1000);
        assertFalse(MixSDK.isLogin());

        // Logging in again with the new password must succeed and restore the login state.
        host.login();
        assertNotNull(host.logIn("player1", "secret2"));
        assertTrue(MixSDK.isLogin());
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndABoundPhoneChangesItByCode() {
        click(accountSettings("13800000001"), "mixsdk_update_password");
        UpdatePasswordFragment password = pages.top(UpdatePasswordFragment.class);
        // With a bound phone the page hides the old password field and changes the password by SMS
        // code instead.
        assertEquals(View.GONE, view(password, "mixsdk_old_password_layout").getVisibility());
        type(password, "mixsdk_new_password", "secret2");
        type(password, "mixsdk_confirm_password", "secret2");
        String sent = code(password, "mixsdk_send_verification_code", "13800000001");
        // Whichever of two fixed codes differs from the one sent is typed, so the code is wrong
        // whatever value the server generated.
        type(password, "mixsdk_verification_code", sent.equals("000000") ? "111111" : "000000");
        click(password, "mixsdk_confirm");
        Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MixSDK.isLogin());
        // The refused attempt leaves the session and the stored password untouched; typing the
        // real code afterwards then changes it.
        assertEquals("secret1", account.password);

        type(password, "mixsdk_verification_code", sent);
        click(password, "mixsdk_confirm");
        Host.await(() -> "secret2".equals(account.password));
    }

    @Test
    public void bindsAPhoneThenChangesIt() {
        AccountSettingFragment settings = accountSettings(null);
        click(settings, "mixsdk_bing_phone");
        BindPhoneFragment bind = pages.top(BindPhoneFragment.class);
        // Without a bound phone the page opens in bind mode, asking for the password and a code
        // sent to the new phone.
        assertEquals("绑定手机", text(bind, "mixsdk_tv_title"));
        type(bind, "mixsdk_old_password", "secret1");
        type(bind, "mixsdk_new_phone", "13800000001");
        type(bind, "mixsdk_new_verification_code", code(bind, "mixsdk_send_new_verification_code", "13800000001"));
        click(bind, "mixsdk_confirm");
        pages.top(AccountSettingFragment.class);
        assertEquals("13800000001", account.phone);
        // The settings page masks the number, keeping the first three and last four digits, so 11
        // digits show as 3 digits, 4 stars and 4 digits.
        assertEquals("138****0001", text(settings, "mixsdk_phone_num"));

        click(settings, "mixsdk_bing_phone");
        BindPhoneFragment change = pages.top(BindPhoneFragment.class);
        // A second visit opens in change mode, which needs a code for the old phone as well as one
        // for the new phone.
        assertEquals("换绑手机", text(change, "mixsdk_tv_title"));
        assertEquals("138****0001", text(change, "mixsdk_show_phone"));
        type(change, "mixsdk_old_verification_code", code(change, "mixsdk_send_old_verification_code", "13800000001"));
        type(change, "mixsdk_new_phone", "13900000002");
        type(change, "mixsdk_new_verification_code", code(change, "mixsdk_send_new_verification_code", "13900000002"));
        click(change, "mixsdk_confirm");
        pages.top(AccountSettingFragment.class);
        assertEquals("13900000002", account.phone);
        assertEquals("139****0002", text(settings, "mixsdk_phone_num"));
    }

    @Test
    public void verifiesTheRealNameAndShowsItMasked() {
        AccountSettingFragment settings = accountSettings(null);
        click(settings, "mixsdk_certification");
        RealNameFragment realName = pages.top(RealNameFragment.class);
        // The page first queries the current state, and typing starts only after that request is
        // seen and no dialog is showing.
        Host.await(() -> host.server.last("REAL_NAME_QUERY") != null && SdkHost.shown() == null);
        type(realName, "mixsdk_user_name", "张三");
        type(realName, "mixsdk_id_number", "110105194912310021");
        click(realName, "mixsdk_confirm");
        Host.await(() -> host.server.last("REAL_NAME_SUBMIT") != null && SdkHost.shown() == null);
        // The first ID number is not stored, and the button keeps its first-time label.
        assertEquals("认证", text(realName, "mixsdk_confirm"));
        assertTrue(account.idCard == null);

        type(realName, "mixsdk_id_number", "11010519491231002X");
        click(realName, "mixsdk_confirm");
        pages.top(AccountSettingFragment.class);
        // The second number is stored, and the page returns to account settings.
        assertEquals("11010519491231002X", account.idCard);

        click(settings, "mixsdk_certification");
        RealNameFragment again = pages.top(RealNameFragment.class);
        Host.await(() -> "重新认证".equals(text(again, "mixsdk_confirm")));
        // On return the page shows the verified state. The name is cut to its first character plus
        // a star, and the 18-character ID keeps 3 leading and 3 trailing characters around 12
        // stars.
        assertEquals("张*", text(again, "mixsdk_user_name"));
        assertEquals("110************02X", text(again, "mixsdk_id_number"));
    }

    @Test
    public void cancellingTheAccountLogsOut() {
        click(accountSettings(null), "mixsdk_safety_more");
        click(pages.top(SafetyMoreFragment.class), "mixsdk_safety_cancellation");
        // Cancellation asks for confirmation in a dialog, and its right-hand button confirms.
        SdkHost.click(SdkHost.shown(), "mixsdk_common_tv_right");
        Host.await(() -> {
            // Each poll lets 100 ms pass. Polling stops once the server marks the account
            // cancelling, has no work pending and the SDK has logged out.
            Host.pass(100);
            return account.cancelling && host.server.idle() && !MixSDK.isLogin();
        });
    }
}
