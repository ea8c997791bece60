/*
 * Drives MixSDK.login through the dialogs a player sees, against the server SdkHost runs. Most
 * tests authorise with auto login off, so login always opens the login page; the auto-login tests
 * instead use loggedIn, which leaves a saved token. Accounts are added to the server first, logged
 * in once so AccountStorage keeps them, and logged out so the next page is filled in. Results are
 * read from host.loginAnswers, the game's callbacks in order, from MixSDK's getters and from the
 * server's last requests.
 */
package com.norlatro.layout.main;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.dialog.account.LoggingInDialog;
import com.norlatro.layout.dialog.account.LoginDialog;
import com.norlatro.layout.storage.AccountStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;

import platform.Account;
import platform.Host;
import platform.InitRoutes;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SdkHost.click;
import static testsupport.SdkHost.shown;
import static testsupport.SdkHost.view;

/**
 * MixSDK.login as the player meets it: the login page, the saved accounts, auto login, the other
 * app's login, and the checks that refuse a login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private SdkHost host;

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** Auth with auto login off ("Switch" false): login always shows the login page. */
    private void authWithoutAutoLogin() {
        // "Switch" set to "false" turns auto login off; the guide is agreed to so login is
        // allowed.
        HashMap<String, String> data = SdkHost.gameData();
        data.put("Switch", "false");
        host.auth(data);
        host.agree();
    }

    @Test
    public void loginPageLogsInTheSavedAccount() {
        authWithoutAutoLogin();
        // Logging in once saves the account, and logging out keeps it saved, so the next login
        // page is filled in from storage.
        host.server.addAccount("player01", "secret1", null);
        host.login();
        host.logIn("player01", "secret1");
        MixSDK.logoutAccount();

        host.login();
        LoginDialog page = host.loginPage();
        assertEquals("player01", page.accountEdit.getText().toString());
        assertEquals("secret1", page.passwordEdit.getText().toString());
        // clickLogin returns the number of answers before the click, and awaitLogin gets that
        // count to start from.
        UserInfo user = host.awaitLogin(clickLogin(page));

        Account account = host.server.accounts.get("player01");
        assertEquals("player01", user.getUserName());
        assertEquals(account.token, user.getToken());
        assertTrue(MixSDK.isLogin());
        assertEquals("player01", MixSDK.getUserInfo().getUserName());
        assertEquals(account.accessToken, MixSDK.getUserInfo().getAccessToken());
        // A successful login closes the login page.
        assertNull(host.loginPage());
    }

    private int clickLogin(LoginDialog page) {
        int answers = host.loginAnswers.size();
        page.confirmView.performClick();
        return answers;
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsTheLoginPage() {
        authWithoutAutoLogin();
        host.server.addAccount("player01", "secret1", null);
        host.login();

        // logIn gives null when no login follows. The page keeps the name, clears the password and
        // saves nothing.
        assertNull(host.logIn("player01", "wrong-secret"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("player01", host.loginPage().accountEdit.getText().toString());
        assertEquals("", host.loginPage().passwordEdit.getText().toString());
        assertFalse(MixSDK.isLogin());
        assertTrue(host.loginAnswers.isEmpty());
        assertTrue(new AccountStorage(host.app).getUserList().isEmpty());
    }

    @Test
    public void cancellingTheLoginPageTellsTheGame() {
        authWithoutAutoLogin();
        host.login();
        host.loginPage().onBackPressed();
        // An always-true condition just lets pending main-thread work run once.
        Host.await(() -> true);

        assertEquals("[onLoginCancel]", host.loginAnswers.toString());
        assertNull(host.loginPage());
    }

    @Test
    public void loginIsRefusedBeforeAuthWhileLoggingInAndWithoutNetwork() {
        // Before auth, login is refused with a toast and shows nothing.
        host.login();
        assertEquals("(MixSDK)请先初始化SDK，取消登录操作！", ShadowToast.getTextOfLatestToast());
        assertNull(shown());

        authWithoutAutoLogin();
        host.login();
        // The second call comes while the first login page is still open and is refused as a
        // repeat.
        host.login();
        assertEquals("正在登录，请勿重复登录", ShadowToast.getTextOfLatestToast());
        // Closing the page clears that state, so the next call reaches the network check.
        host.loginPage().dismiss();

        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is what the SDK sees as offline. Only this refusal answers the game,
        // with onLoginFail; the earlier ones added no answer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.login();
        assertEquals("(MixSDK)您的网络未连接，请先连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals("[onLoginFail]", host.loginAnswers.toString());
    }

    @Test
    public void autoLoginUsesTheSavedToken() {
        // loggedIn keeps auto login on, so the token saved here is used by the next login.
        host.loggedIn("player01", "secret1");
        MixSDK.logoutAccount();
        int answers = host.loginAnswers.size();

        host.login();
        // Auto login first shows the logging-in dialog with the saved name.
        assertTrue(shown() instanceof LoggingInDialog);
        assertEquals("player01，登录中……", ((TextView) view(shown(), "mixsdk_logining_tv_account_status")).getText().toString());
        UserInfo user = host.awaitLogin(answers);

        assertEquals("player01", user.getUserName());
        assertEquals(host.server.accounts.get("player01").token, user.getToken());
        assertNotNull(host.server.last("TOKEN_LOGIN"));
    }

    @Test
    public void switchingAccountWhileLoggingInOpensTheLoginPage() {
        host.loggedIn("player01", "secret1");
        MixSDK.logoutAccount();
        host.login();

        click(shown(), "mixsdk_logining_tv_switch");
        // After switching, two seconds pass with no TOKEN_LOGIN sent, so the switch cancelled the
        // auto login before it started.
        Host.pass(2000);

        assertNotNull(host.loginPage());
        assertEquals("player01", host.loginPage().accountEdit.getText().toString());
        assertNull(host.server.last("TOKEN_LOGIN"));
        assertFalse(MixSDK.isLogin());
    }

    @Test
    public void anExpiredSavedTokenGoesBackToTheLoginPage() {
        host.loggedIn("player01", "secret1");
        MixSDK.logoutAccount();
        // Changing the server's token makes the saved token invalid, as when the account signs in
        // on another device.
        host.server.accounts.get("player01").token = "signed-in-elsewhere";
        int answers = host.loginAnswers.size();

        host.login();
        // The token login is refused, so awaitLogin gives null, and the login page opens with the
        // saved name.
        assertNull(host.awaitLogin(answers));

        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("player01", host.loginPage().accountEdit.getText().toString());
        assertFalse(MixSDK.isLogin());
    }

    @Test
    public void savedAccountsArePickedAndDeleted() {
        authWithoutAutoLogin();
        // Two accounts logged in one after another; the popup lists the later one first.
        for (String name : new String[]{"player01", "player02"}) {
            host.server.addAccount(name, name + "-secret", null);
            host.login();
            host.logIn(name, name + "-secret");
            MixSDK.logoutAccount();
        }
        host.login();
        LoginDialog page = host.loginPage();
        assertEquals(View.VISIBLE, page.accountArrow.getVisibility());

        page.accountArrow.performClick();
        ListView list = accountList();
        shadowOf(list).populateItems();
        assertEquals("player02", rowName(list, 0));
        assertEquals("player01", rowName(list, 1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("player01", page.accountEdit.getText().toString());
        assertEquals("player01-secret", page.passwordEdit.getText().toString());

        page.accountArrow.performClick();
        // Deleting row 1 removes player01 from storage, fills the fields from the account left,
        // and hides the arrow because only one account remains.
        list.getChildAt(1).findViewById(id("mixsdk_item_pop_select_account_iv_delete")).performClick();
        assertEquals(1, list.getCount());
        assertNull(new AccountStorage(host.app).getUserByAccount("player01"));
        assertEquals("player02", page.accountEdit.getText().toString());
        assertEquals("player02-secret", page.passwordEdit.getText().toString());
        assertEquals(View.GONE, page.accountArrow.getVisibility());
    }

    private int id(String name) {
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }

    /** The saved-accounts popup's list (the popup is a window of its own). */
    private ListView accountList() {
        // The popup is a window of its own, outside the activity's view tree, so every window is
        // searched; isShown skips a popup already closed.
        ShadowWindowManagerImpl windows = Shadow.extract(host.activity.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            View list = window.findViewById(id("mixsdk_layout_pop_account_lv"));
            if (list != null && list.isShown()) {
                return (ListView) list;
            }
        }
        throw new AssertionError("no account list shows");
    }

    private String rowName(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(id("mixsdk_item_pop_select_account_tv_name"))).getText().toString();
    }

    @Test
    public void theOtherAppsAuthorisationLogsIn() {
        // This switch makes the page offer the other app's login.
        InitRoutes.switches.put("boxLoginStatus", "1");
        authWithoutAutoLogin();
        // Logging the account in on the server gives it the access token the other app will send
        // back.
        Account other = host.server.login(host.server.addAccount("funplayer", "fun-secret", null));
        // Installs an activity that opens links of the scheme, so the SDK finds the other app
        // installed.
        installActivity(new ComponentName("com.ylwl.market", "com.ylwl.market.AuthActivity"), "ylhzmarket");
        host.login();
        assertEquals(View.VISIBLE, host.loginPage().otherView.getVisibility());

        host.loginPage().otherView.performClick();
        click(shown(), "mixsdk_login_other_layout_fun");
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("ylhzmarket", started.getData().getScheme());
        assertEquals(host.app.getPackageName(), started.getData().getQueryParameter("packagename"));
        // The link carries this app's package name and the plat id from gameData.
        assertEquals("2001", started.getData().getQueryParameter("gameplatid"));

        int answers = host.loginAnswers.size();
        // the answer is sent as the other app, which holds its own signature permission
        shadowOf(host.app).grantPermissions("com.ylwl.market.permission.AUTH");
        // The reply has result "1", the token, the user name and this package name, so the SDK
        // takes it as meant for this app.
        Intent answer = new Intent("ylhzmarket.otherapp.auth");
        answer.putExtra("result", "1");
        answer.putExtra("token", other.accessToken);
        answer.putExtra("username", "funplayer");
        answer.putExtra("packagename", host.app.getPackageName());
        host.app.sendBroadcast(answer);
        Host.await(() -> shown() instanceof LoggingInDialog);
        UserInfo user = host.awaitLogin(answers);

        assertEquals("funplayer", user.getUserName());
        // Logins through the other app are stored with login type 3.
        assertEquals(3, new AccountStorage(host.app).getUserByAccount("funplayer").getLoginType());
    }

    /** Another app on the device with an activity that opens links of the scheme. */
    private void installActivity(ComponentName activity, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void withoutTheOtherAppItsDownloadPageIsOffered() {
        InitRoutes.switches.put("boxLoginStatus", "1");
        InitRoutes.switches.put("appUrl", "http://127.0.0.1/fun.apk");
        authWithoutAutoLogin();
        // Only a browser for http links is installed and nothing opens the other app's scheme, so
        // the SDK offers the download.
        installActivity(new ComponentName("com.browser", "com.browser.Main"), "http");
        host.login();
        host.loginPage().otherView.performClick();

        click(shown(), "mixsdk_login_other_layout_fun");
        Dialog tip = shown();
        assertEquals("你还未安装番茄Fun，请先安装", ((TextView) view(tip, "mixsdk_common_tv_message")).getText().toString());
        click(tip, "mixsdk_common_tv_right");

        // The download opens a chooser around a VIEW intent for the appUrl switch, and the tip is
        // closed.
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1/fun.apk", view.getDataString());
        assertFalse(tip.isShowing());
    }
}
