package example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.security.mobile.module.log.FileLogger;
import com.alipay.security.mobile.module.log.LogCleaner;
import com.alipay.security.mobile.module.log.LogRecord;
import com.alipay.security.mobile.module.storage.SecureStore;
import com.alipay.security.mobile.module.storage.SystemConfigReader;
import com.alipay.security.mobile.module.version.AppVersionHolder;
import com.dranolix.gamesdk.core.UpgradeChecker;
import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.dranolix.gamesdk.model.bean.HotFixResponse;
import com.lanritra.basicprj.bean.CsdkLoginBean;
import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;
import com.lanritra.libs_doudouxiong.DouDouXiong_SDK;
import com.norlatro.layout.account.AccountSettingFragment;
import com.norlatro.layout.account.SettingFragment;
import com.norlatro.layout.account.UpdatePasswordFragment;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.activity.WebPayActivity$TransPluginActivity;
import com.norlatro.layout.base.FloatBallView;
import com.norlatro.layout.bean.PayInfo;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.welfare.WelfareCenterItemBean;
import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.callback.PayCallBack;
import com.norlatro.layout.feedback.ChatFragment;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.profile.edit.PersonalCenterFragment;
import com.norlatro.layout.profile.edit.PersonalInfoEditFragment;
import com.norlatro.layout.profile.edit.ToolFragment;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.observable.ResourceInitObservable;
import com.norlatro.layout.welfare.rebate.ApplyServiceNameFragment;
import com.norlatro.layout.welfare.rebate.RebateGearRecordFragment;
import com.norlatro.layout.welfare.rebate.WelfareFragment;
import com.norlatro.layout.welfare.rebate.WelfareRebateDetailFragment;
import com.norlatro.layout.welfare.rebate.WelfareRebateListFragment;
import com.norlatro.layout.widget.MainMenuItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import platform.CheckRoutes;
import platform.Host;
import platform.InitRoutes;
import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: a game (or an aggregation core) calling the SDK layers' public API, run under
 * Robolectric against the platform server's stand-in, printing each result. Each part is one method.
 * Run it with: mvn -B -ntp test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 * (sdk() alone: -Dtest=SdkExample#sdk; add -Dsdk.guide=refuse to refuse the personal-information
 * guide, -Dsdk.server=stopped to stop the server's stand-in before auth).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /** The aggregation layer (init, update check) and the DouDouXiong channel adapter. */
    @Test
    public void aggregation() throws Exception {
        PlatformServer server = PlatformServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HashMap<String, String> openParams = new HashMap<>();
            openParams.put("GameName", "Example Game");
            OUniSDKManager manager = OUniSDKManager.getInstance();
            manager.init(activity, openParams);
            System.out.println("OUni init: game " + manager.getGameName() + " (" + manager.getGameId() + "), screen type "
                    + manager.getScreenType() + ", full screen " + manager.getFullScreen() + ", deep channel "
                    + manager.getDeepChannel() + ", channel key " + manager.getChannelKey());

            Object[] update = new Object[2];
            new UpgradeChecker(activity).checkUpdate((code, data) -> {
                update[1] = data;
                update[0] = code;
            }, manager.getAppVersion(), "example");
            Host.await(() -> update[0] != null);
            System.out.println("OUni update check: " + update[0] + ", hot fix status "
                    + (update[1] instanceof HotFixResponse ? ((HotFixResponse) update[1]).getFixStatus() : update[1]));

            DouDouXiong_SDK channel = new DouDouXiong_SDK();
            ActionCallBack print = (code, data) -> System.out.println("DouDouXiong action: " + code + " " + data);
            channel.csdkInit(activity, new CallBackAll() {
                public void authSuccess() {
                    System.out.println("DouDouXiong init: authSuccess");
                }

                public void authFail(int code, String message) {
                    System.out.println("DouDouXiong init: authFail " + code + " " + message);
                }

                public void loginSuccess(CsdkLoginBean bean) {
                    System.out.println("DouDouXiong login: user " + bean.getUserId() + ", token " + bean.getToken());
                }

                public void paySuccess(String message) {
                    System.out.println("DouDouXiong pay: paySuccess " + message);
                }

                public void payFail(int code, String message) {
                    System.out.println("DouDouXiong pay: payFail " + code + " " + message);
                }
            });
            channel.csdkLogin(activity, print);
            channel.csdkUpRoleMsg(activity, new RoleInfoBean("1", "Hero", 10, "s1", "Server 1"), print);
            PayOrderInfoBean payInfo = new PayOrderInfoBean();
            payInfo.setAmount(6);
            DeepCreateResponse order = new DeepCreateResponse();
            order.setOrderid("example-order-1");
            channel.csdkPay(activity, payInfo, order, print);
            channel.csdkLogout(activity, print);
        } finally {
            server.stop();
        }
    }

    /**
     * The log and secure-storage helpers of com.alipay.security.mobile.module, called as their
     * library's caller does, one short call per job.
     */
    @Test
    public void securityModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecureStore.writeSecure(app, "example_secure", "token", "t-123");
        System.out.println("secure store: stored " + app.getSharedPreferences("example_secure", 0).getString("token", null)
                + ", read back " + SecureStore.readSecure(app, "example_secure", "token"));

        File logs = new File(app.getFilesDir(), "logs");
        FileLogger.configure(logs.getPath(), "20200102.log", "example");
        FileLogger.log("a line");
        FileLogger.logException(new IllegalStateException("an error"));
        System.out.println("file log: " + new String(Files.readAllBytes(new File(logs, "20200102.log").toPath()), "UTF-8")
                .split("\n")[0]);

        FileLogger.configure(logs.getPath(), "20200101.log", "example");
        FileLogger.log("an older line");
        new LogCleaner(logs.getPath(), report -> {
            System.out.println("log cleaner reports: " + report.substring(0, Math.min(60, report.length())) + "...");
            return true;
        }).startAsync();
        while (logs.list().length > 0) {
            Thread.sleep(10);
        }
        System.out.println("log cleaner: logs left " + logs.list().length);

        System.out.println("log record: " + new LogRecord("pay", "E", "module", "7", "a detail longer than twenty", "x", "y"));
        File config = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/channel");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "store-7".getBytes("UTF-8"));
        System.out.println("system config channel: " + SystemConfigReader.readConfig("channel"));
        System.out.println("app version: " + AppVersionHolder.getVersionName(app));
    }

    /**
     * The platform SDK (MixSDK) as a game starts it: onAppCreate from its Application, then auth from
     * its activity with its data map; the player answers "not now" to the permission dialogs and
     * agrees to the personal-information guide. Prints the callback and the public getters.
     */
    @Test
    public void sdk() throws Exception {
        PlatformServer server = PlatformServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String[] resource = new String[1];
            ResourceInitObservable.getInstance().addObserver((o, result) -> resource[0] = (String) result);
            MixSDK.onAppCreate(app);
            Host.await(() -> resource[0] != null);
            System.out.println("MixSDK onAppCreate: resource package " + resource[0]);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HashMap<String, String> data = new HashMap<>();
            data.put("Screentype", "1");
            data.put("FullScreen", "true");
            data.put("Switch", "true");
            data.put("Pid", "1001");
            data.put("PKey", "pkey-1001");
            data.put("Introduction", "7");
            data.put("SourceId", "2001");
            data.put("Other", "");
            data.put("ChannelKey", "YL_SUPER");
            data.put("DeepChannel", "");
            if ("stopped".equals(System.getProperty("sdk.server"))) {
                server.stop();
                System.out.println("MixSDK: the server's stand-in is stopped");
            }
            List<String> auth = new ArrayList<>();
            MixSDK.auth(activity, data, new AuthCallBack() {
                public void onAuthSuccess() {
                    auth.add("onAuthSuccess");
                }

                public void onAuthFailed() {
                    auth.add("onAuthFailed");
                }
            });
            while (auth.isEmpty()) {
                Host.await(() -> !auth.isEmpty() || shows("mixsdk_nomal_tv_left") || shows("mixsdk_auth_personal_Info_guide_tv_exit"));
                if (shows("mixsdk_nomal_tv_left")) {
                    System.out.println("MixSDK permission dialog: " + text("mixsdk_nomal_tv_title") + " -> " + text("mixsdk_nomal_tv_left"));
                    click("mixsdk_nomal_tv_left");
                } else if (shows("mixsdk_auth_personal_Info_guide_tv_exit")) {
                    Host.pass(7000);
                    String button = "refuse".equals(System.getProperty("sdk.guide"))
                            ? "mixsdk_auth_personal_Info_guide_tv_exit" : "mixsdk_auth_personal_Info_guide_tv_continue";
                    System.out.println("MixSDK personal-information guide -> " + text(button));
                    click(button);
                }
            }
            System.out.println("MixSDK auth: " + auth);
            System.out.println("MixSDK getters: isInited " + MixSDK.isInited() + ", SDK version " + MixSDK.getSDKVersion()
                    + ", fix version " + MixSDK.getFixSDKVersion() + ", context " + MixSDK.getContext()
                    + ", view context " + MixSDK.getViewContext(activity) + ", auth activity " + MixSDK.getAuthActivity()
                    + ", application context " + MixSDK.getApplicationContext() + ", server time " + new java.util.Date(MixSDK.getNewTime())
                    + ", V2 URL " + MixSDK.isV2JHUrl() + ", V2 state " + MixSDK.isV2JHState());
            if (!MixSDK.isInited()) {
                return;
            }
            // the later parts' calls follow here, in issue order
            accounts(activity, server);
            checks(activity, server, data);
            payments(activity, server);
            panel(activity, server);
            profile(activity, server);
            service(server);
            welfare(activity, server);
        } finally {
            server.stop();
        }
    }

    /**
     * The account jobs (issue 9), as the player does them in the SDK's dialogs: registers a phone
     * account (the SMS code read from the stand-in, where the phone would show it), logs out, logs
     * in again with its password (from the auto-login dialog's "switch account"), reports a role and
     * exits. Prints each result.
     */
    private void accounts(Activity activity, PlatformServer server) {
        String phone = "13800000009";
        List<Object> login = new ArrayList<>();
        LoginCallBack loginCallBack = new LoginCallBack() {
            public void onLoginSuccess(UserInfo user) {
                login.add("onLoginSuccess " + user.getUserName() + " (token " + user.getToken() + ")");
            }

            public void onLoginFail() {
                login.add("onLoginFail");
            }

            public void onLoginCancel() {
                login.add("onLoginCancel");
            }
        };
        MixSDK.login(activity, loginCallBack);
        Host.await(() -> shows("mixsdk_login_tv_register"));
        System.out.println("MixSDK login: the login page shows -> " + text("mixsdk_login_tv_register"));
        click("mixsdk_login_tv_register");
        type("mixsdk_register_tel_et_account", phone);
        click("mixsdk_register_tel_tv_get_code");
        Host.await(() -> server.smsCodes.containsKey(phone));
        System.out.println("MixSDK register: code sent to " + phone + ", button " + text("mixsdk_register_tel_tv_get_code"));
        type("mixsdk_register_tel_et_code", server.smsCodes.get(phone));
        type("mixsdk_register_tel_et_passwd", "phone-secret");
        click("mixsdk_register_tel_cbx_agreement");
        click("mixsdk_register_tel_tv_confirm");
        Host.await(() -> !login.isEmpty());
        System.out.println("MixSDK register: " + login.remove(0) + ", isLogin " + MixSDK.isLogin() + ", user " + MixSDK.getUserInfo().getUserName());

        MixSDK.registerLogoutCallBack(() -> System.out.println("MixSDK logout: onLogout"));
        MixSDK.logoutAccount();
        System.out.println("MixSDK logout: isLogin " + MixSDK.isLogin() + ", user " + MixSDK.getUserInfo());

        MixSDK.login(activity, loginCallBack);
        Host.await(() -> shows("mixsdk_logining_tv_switch"));
        System.out.println("MixSDK login: " + text("mixsdk_logining_tv_account_status") + " -> " + text("mixsdk_logining_tv_switch"));
        click("mixsdk_logining_tv_switch");
        System.out.println("MixSDK login: the login page shows " + text("mixsdk_login_et_account"));
        type("mixsdk_login_et_passwd", "phone-secret");
        click("mixsdk_login_tv_confirm");
        Host.pass(2000);
        Host.await(() -> !login.isEmpty());
        System.out.println("MixSDK login with the password: " + login.remove(0) + ", isLogin " + MixSDK.isLogin());

        RoleInfo role = new RoleInfo();
        role.setRoleId("r-1");
        role.setRoleName("Hero");
        role.setLevel("10");
        role.setServerId("s-1");
        role.setServerName("Server One");
        MixSDK.submitUserGameRole(activity, role);
        Host.await(() -> server.accounts.get(phone).roles.containsKey("r-1"));
        System.out.println("MixSDK submitUserGameRole: the server keeps " + server.accounts.get(phone).roles.get("r-1"));

        MixSDK.exit(activity, () -> System.out.println("MixSDK exit: onExit"));
        Host.await(() -> shows("mixsdk_common_tv_right"));
        System.out.println("MixSDK exit: " + text("mixsdk_common_tv_message") + " -> " + text("mixsdk_common_tv_right"));
        click("mixsdk_common_tv_right");
    }

    /**
     * The checks after a login (issue 10): the platform turns real names and anti-addiction
     * reporting on and publishes a notice; at the game's next start (auth again) a player who has
     * not given a real name logs in, verifies it in the real-name dialog, is reported online, and
     * reads the notice. Prints each result.
     */
    private void checks(Activity activity, PlatformServer server, HashMap<String, String> data) {
        InitRoutes.switches.put("certificationSwitch", "1");
        server.value("String_Auth_Center_Appid", "auth-app-1");
        CheckRoutes.addNotice(server, "开服公告", "新服今日十点开启");
        server.addAccount("player10", "secret10", null);
        MixSDK.logoutAccount();
        List<String> answers = new ArrayList<>();
        MixSDK.auth(activity, data, new AuthCallBack() {
            public void onAuthSuccess() {
                answers.add("onAuthSuccess");
            }

            public void onAuthFailed() {
                answers.add("onAuthFailed");
            }
        });
        Host.await(() -> !answers.isEmpty());
        System.out.println("MixSDK auth at the next start: " + answers.remove(0));

        MixSDK.login(activity, loginRecorder(answers));
        Host.await(() -> shows("mixsdk_logining_tv_switch"));
        click("mixsdk_logining_tv_switch");
        type("mixsdk_login_et_account", "player10");
        type("mixsdk_login_et_passwd", "secret10");
        click("mixsdk_login_tv_confirm");
        Host.pass(2000);
        Host.await(() -> shows("mixsdk_real_name_tv_confirm"));
        System.out.println("MixSDK login: the real-name dialog shows: " + text("mixsdk_real_name_tv_tip"));
        type("mixsdk_real_name_et_name", "张三");
        type("mixsdk_real_name_et_id", "110105198001010016");
        click("mixsdk_real_name_tv_confirm");
        Host.await(() -> !answers.isEmpty() && server.accounts.get("player10").online);
        System.out.println("MixSDK login after the real name: " + answers.remove(0) + ", the server keeps "
                + server.accounts.get("player10").realName + " " + server.accounts.get("player10").idCard
                + ", reported online " + server.accounts.get("player10").online);

        Host.await(() -> shows("mixsdk_iv_notice_close"));
        System.out.println("MixSDK notice: " + text("mixsdk_tv_title") + " " + text("mixsdk_adapter_item_name"));
        click("mixsdk_iv_notice_close");
        System.out.println("MixSDK notice closed: " + !shows("mixsdk_iv_notice_close"));
    }

    /**
     * The pay jobs (issue 11): the game pays two orders of the logged-in player with MixSDK.pay, and
     * the player picks the pay type in the pay centre. Alipay's billing stand-in answers unpaid; the
     * web pay's order is polled until the billing side (here the example's own call,
     * server.markPaid) has it paid. Prints each result.
     */
    private void payments(Activity activity, PlatformServer server) {
        List<String> pay = new ArrayList<>();
        PayCallBack payCallBack = new PayCallBack() {
            public void onPaySuccess() {
                pay.add("onPaySuccess");
            }

            public void onPayFailed() {
                pay.add("onPayFailed");
            }

            public void onPayCancel() {
                pay.add("onPayCancel");
            }

            public void onPayChecking() {
                pay.add("onPayChecking");
            }
        };
        PayOrderInfo order = new PayOrderInfo();
        order.setUserName(MixSDK.getUserInfo().getUserName());
        order.setAmount(6);
        order.setOrder("example-order-1");
        order.setPlayerName("Hero");
        order.setPlayerId("r-1");
        order.setProductName("60 gems");
        order.setServerNum("s-1");
        order.setServerName("Server One");
        order.setExtra("example");

        PayCenter$TransPluginActivity centre = payCentre(activity, order, payCallBack);
        System.out.println("MixSDK pay: the pay centre shows " + centre.mTvOrderAmount.getText() + " for "
                + centre.mTvGameName.getText() + ", order " + centre.mPresenter.getPreOrder().getOrder() + " -> 支付宝");
        choose(centre, "支付宝");
        centre.mTvCommit.performClick();
        Host.await(() -> !pay.isEmpty());
        System.out.println("MixSDK pay with Alipay: " + pay.remove(0));

        order.setOrder("example-order-2");
        PayCenter$TransPluginActivity second = payCentre(activity, order, payCallBack);
        String orderId = second.mPresenter.getPreOrder().getOrder();
        System.out.println("MixSDK pay: the pay centre shows order " + orderId + " -> 网银支付");
        choose(second, "网银支付");
        second.mTvCommit.performClick();
        Host.await(() -> shadowOf(second).peekNextStartedActivity() != null);
        WebPayActivity$TransPluginActivity web = Robolectric.buildActivity(WebPayActivity$TransPluginActivity.class,
                shadowOf(second).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(id("mixsdk_h5_pay_web"));
        System.out.println("MixSDK web pay: the page loads " + shadowOf(page).getLastLoadedUrl() + " -> 微信支付");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=" + orderId);
        Host.await(() -> server.last("ORDER_QUERY") != null);
        System.out.println("MixSDK web pay: order " + orderId + " polled, unpaid; the billing side marks it paid");
        server.markPaid(orderId);
        Host.await(() -> shows("mixsdk_common_tv_right"));
        System.out.println("MixSDK web pay: " + text("mixsdk_common_tv_message") + " -> " + text("mixsdk_common_tv_right"));
        click("mixsdk_common_tv_right");
        Host.pass(500);
        Host.await(() -> !pay.isEmpty());
        System.out.println("MixSDK pay through the web: " + pay.remove(0));
    }

    /** MixSDK.pay; opens the pay centre it starts, as Android would. */
    private static PayCenter$TransPluginActivity payCentre(Activity activity, PayOrderInfo order, PayCallBack callBack) {
        MixSDK.pay(activity, order, callBack);
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        PayCenter$TransPluginActivity centre = Robolectric.buildActivity(PayCenter$TransPluginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Host.await(() -> true);
        return centre;
    }

    /** Taps the pay type of that name in the pay centre's grid. */
    private static void choose(PayCenter$TransPluginActivity centre, String payName) {
        List<PayInfo> types = centre.mPresenter.getPreOrder().getPayList();
        for (int i = 0; i < types.size(); i++) {
            if (payName.equals(types.get(i).getPayname())) {
                centre.mGvPay.performItemClick(centre.mGvPay.getChildAt(i), i, i);
            }
        }
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * The floating ball and the user-centre panel (issue 12): the player lets the game draw over
     * other apps and logs in with the phone account (a claim needs a bound phone), giving its real
     * name; the ball shows; a tap on it opens the panel with the server's menu; the gift tab lists
     * the gifts, a claim shows the gift's code, and the list then shows it claimed. Prints each result.
     */
    private void panel(Activity activity, PlatformServer server) {
        ShadowSettings.setCanDrawOverlays(true);
        MixSDK.logoutAccount();
        List<String> login = new ArrayList<>();
        MixSDK.login(activity, loginRecorder(login));
        Host.await(() -> shows("mixsdk_logining_tv_switch"));
        click("mixsdk_logining_tv_switch");
        type("mixsdk_login_et_account", "13800000009");
        type("mixsdk_login_et_passwd", "phone-secret");
        click("mixsdk_login_tv_confirm");
        Host.pass(2000);
        Host.await(() -> shows("mixsdk_real_name_tv_confirm"));
        type("mixsdk_real_name_et_name", "李四");
        type("mixsdk_real_name_et_id", "110105198001010016");
        click("mixsdk_real_name_tv_confirm");
        Host.await(() -> shows("mixsdk_iv_notice_close"));
        click("mixsdk_iv_notice_close");
        Host.await(() -> !login.isEmpty() && UserSession.getFloatInfo() != null && ball() != null);
        System.out.println("MixSDK login of the phone account, its real name given and the notice closed: " + login
                + ", the floating ball shows: " + ball());

        ActivityController<Float$TransPluginActivity> controller = tapBall();
        Float$TransPluginActivity panel = controller.get();
        LinearLayout menu = (LinearLayout) find(panel, "mixsdk_float_main_menuitem_body");
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            MainMenuItemView button = (MainMenuItemView) menu.getChildAt(i);
            buttons.add(button.getTvTitle().getText() + (button.getIvRedView().getVisibility() == View.VISIBLE ? " (red dot)" : ""));
        }
        System.out.println("MixSDK panel: opened by a tap on the ball, menu " + buttons);

        menu.getChildAt(1).performClick();
        ListView gifts = (ListView) find(panel, "mixsdk_gift_center_list");
        Host.await(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() > 0);
        shadowOf(gifts).populateItems();
        View first = gifts.getChildAt(0);
        System.out.println("MixSDK gift centre: " + server.gifts.size() + " gifts, the first: " + text(first, "mixsdk_gift_title")
                + " " + text(first, "mixsdk_gift_percent") + " -> " + text(first, "mixsdk_gift_receive"));
        find(first, "mixsdk_gift_receive").performClick();
        Host.await(() -> shows("mixsdk_gift_key_tv_key"));
        System.out.println("MixSDK gift claimed: code " + text("mixsdk_gift_key_tv_key") + ", " + text("mixsdk_gift_key_tv_method"));
        click("mixsdk_gift_key_tv_close");
        Host.await(() -> {
            shadowOf(gifts).populateItems();
            return "已领取".equals(text(gifts.getChildAt(0), "mixsdk_gift_receive"));
        });
        View claimed = gifts.getChildAt(0);
        System.out.println("MixSDK gift centre after the claim: " + text(claimed, "mixsdk_gift_title") + " "
                + text(claimed, "mixsdk_gift_percent") + " -> " + text(claimed, "mixsdk_gift_receive"));

        panel.onBackPressed();
        controller.pause().stop().destroy();
        System.out.println("MixSDK panel: closed by back, the ball shows again: " + (ball() != null));
    }

    /**
     * Customer service (issue 14): the player opens the panel from the ball and its service tab: the
     * service centre shows the FAQ by category; in its feedback page the player picks the problem
     * type, types the description, e-mail, server and role, adds two pictures from the album and
     * sends (the pictures are uploaded first); the feedback records then list it. Prints each result.
     */
    private void service(PlatformServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Float$TransPluginActivity> controller = tapBall();
        Float$TransPluginActivity panel = controller.get();
        LinearLayout menu = (LinearLayout) find(panel, "mixsdk_float_main_menuitem_body");
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("客服".contentEquals(((MainMenuItemView) menu.getChildAt(i)).getTvTitle().getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        ChatFragment tab = (ChatFragment) panel.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ChatFragment).findFirst().get();
        Host.await(() -> tab.mFragments != null && tab.mFragments.get(0).getView() != null);
        View centre = tab.mFragments.get(0).getView();
        ViewGroup tabs = (ViewGroup) find(centre, "mixsdk_tablayout");
        List<String> faq = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            faq.add(String.valueOf(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText()));
        }
        System.out.println("MixSDK service centre: " + text(centre, "mixsdk_tv_title") + ", FAQ tabs " + faq);

        find(centre, "mixsdk_feedback").performClick();
        Host.await(() -> tab.mFragments.size() == 2 && tab.mFragments.get(1).getView() != null);
        View form = tab.mFragments.get(1).getView();
        find(form, "mixsdk_select_problem").performClick();
        ((ViewGroup) find(shadowOf(app).getLatestPopupWindow().getContentView(), "mixsdk_pull_box_layout")).getChildAt(2).performClick();
        ((TextView) find(form, "mixsdk_edit_problem_view")).setText("充值了六元但是元宝一直没有到账");
        ((TextView) find(form, "mixsdk_edit_email")).setText("player@example.com");
        ((TextView) find(form, "mixsdk_edit_service_name")).setText("Server One");
        ((TextView) find(form, "mixsdk_edit_role_name")).setText("Hero");
        System.out.println("MixSDK feedback: " + text(form, "mixsdk_problem_text") + ", description " + text(form, "mixsdk_edit_problem_num"));
        for (int color : new int[]{0xFFFF0000, 0xFF0000FF}) {
            java.io.File picture = new java.io.File(app.getCacheDir(), "screenshot" + Integer.toHexString(color) + ".png");
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            find(((ViewGroup) find(form, "mixsdk_add_pics_layout")).getChildAt(0), "mixsdk_bitmap").performClick();
            click("mixsdk_select_photo_tv_album");
            // the album answers with the picture the player taps
            org.robolectric.shadows.ShadowActivity shadowPanel = shadowOf(panel);
            shadowPanel.receiveResult(shadowPanel.getNextStartedActivityForResult().intent, 2000,
                    new Intent().putExtra("extra_result_items", picture.getPath()));
        }
        System.out.println("MixSDK feedback: pictures chosen " + (((ViewGroup) find(form, "mixsdk_add_pics_layout")).getChildCount() - 1));
        find(form, "mixsdk_commit").performClick();
        Host.await(() -> shows("mixsdk_common_tv_right"));
        platform.Account account = server.byToken(UserSession.getUserInfo().getAccessToken());
        System.out.println("MixSDK feedback sent: the server keeps " + account.feedbacks.get(account.feedbacks.size() - 1));
        System.out.println("MixSDK feedback: " + text("mixsdk_common_tv_title") + " " + text("mixsdk_common_tv_message") + " -> " + text("mixsdk_common_tv_right"));
        click("mixsdk_common_tv_right");
        Host.pass(400);

        find(centre, "mixsdk_feedback").performClick();
        Host.await(() -> tab.mFragments.size() == 2 && tab.mFragments.get(1).getView() != null);
        find(tab.mFragments.get(1).getView(), "mixsdk_tv_right").performClick();
        Host.await(() -> tab.mFragments.size() == 3 && tab.mFragments.get(2).getView() != null);
        ListView records = (ListView) find(tab.mFragments.get(2).getView(), "mixsdk_lv_listview");
        Host.await(() -> records.getAdapter().getCount() > 0);
        shadowOf(records).populateItems();
        View row = records.getChildAt(0);
        System.out.println("MixSDK feedback records: " + (records.getCount() - records.getFooterViewsCount()) + ", the newest: " + text(row, "mixsdk_tv_row_title")
                + " " + text(row, "mixsdk_tv_row_content") + " " + text(row, "mixsdk_tv_row_time") + " " + text(row, "mixsdk_tv_row_extra"));
        panel.onBackPressed();
        controller.pause().stop().destroy();
    }

    /**
     * A rebate application (issue 15), as the player makes it in the floating ball's panel: taps the
     * ball (back after the service part), the welfare tab and the server-name activity, picks
     * the role reported above, applies for a server name, then opens the gear's records. Prints what
     * each page shows and what the stand-in received.
     */
    private void welfare(Activity activity, PlatformServer server) {
        Host.await(() -> ball() != null);
        Float$TransPluginActivity panel = tapBall().get();
        LinearLayout menu = (LinearLayout) find(panel, "mixsdk_float_main_menuitem_body");
        for (int i = 0; i < server.menu.size(); i++) {
            if ("9".equals(server.menu.get(i).get("moduleType"))) {
                menu.getChildAt(i).performClick();
            }
        }
        ListView activities = (ListView) find(page(panel, WelfareRebateListFragment.class), "mixsdk_lv_listview");
        Host.await(() -> activities.getAdapter().getCount() >= server.welfares.size());
        for (int i = 0; i < server.welfares.size(); i++) {
            WelfareCenterItemBean item = (WelfareCenterItemBean) activities.getAdapter().getItem(i);
            System.out.println("MixSDK welfare list: " + item.getActiveName() + " (" + item.getActiveTypeName() + ", " + item.getActiveTimeType() + ")");
            if ("区服冠名".equals(item.getActiveName())) {
                activities.performItemClick(null, i, i);
            }
        }
        View detail = page(panel, WelfareRebateDetailFragment.class);
        Host.await(() -> find(detail, "mixsdk_act_detail_content_layout").getVisibility() == View.VISIBLE);
        System.out.println("MixSDK welfare detail: " + text(detail, "mixsdk_act_detail_title") + ", " + text(detail, "mixsdk_act_detail_time")
                + " -> " + text(detail, "mixsdk_act_detail_select_server_hint"));
        find(detail, "mixsdk_act_detail_select_server_layout").performClick();
        Host.await(() -> true);
        System.out.println("MixSDK role picker: " + text("mixsdk_tv_title") + " -> " + text("mixsdk_id_btn_confirm"));
        click("mixsdk_id_btn_confirm");
        ListView gears = (ListView) find(detail, "mixsdk_act_detail_list");
        Host.await(() -> gears.getAdapter().getCount() > 0);
        shadowOf(gears).populateItems();
        System.out.println("MixSDK welfare detail: role " + text(detail, "mixsdk_act_detail_select_server_info") + ", gear "
                + text(gears.getChildAt(0), "mixsdk_item_act_detail_qfgm_price") + " -> " + text(gears.getChildAt(0), "mixsdk_item_act_detail_qfgm_request"));
        find(gears.getChildAt(0), "mixsdk_item_act_detail_qfgm_request").performClick();
        View apply = page(panel, ApplyServiceNameFragment.class);
        ((EditText) find(apply, "mixsdk_et_apply_sname_name")).setText("群雄逐鹿");
        System.out.println("MixSDK server-name application: " + text(apply, "mixsdk_tv_apply_sname_hint") + ", typed 群雄逐鹿 -> "
                + text(apply, "mixsdk_tv_apply_submit"));
        find(apply, "mixsdk_tv_apply_submit").performClick();
        Host.await(() -> server.last("SERVER_NAME_APPLY") != null);
        View back = page(panel, WelfareRebateDetailFragment.class);
        System.out.println("MixSDK server-name application: " + ShadowToast.getTextOfLatestToast() + "; the stand-in got "
                + server.last("SERVER_NAME_APPLY").params.entrySet().stream().filter(e -> !e.getKey().matches("pid|pkey|imei|android_id|model|language|package_name|time|access_token|source_id"))
                .map(Object::toString).collect(java.util.stream.Collectors.joining(", ")));
        Host.await(() -> {
            shadowOf(gears).populateItems();
            return find(gears.getChildAt(0), "mixsdk_item_act_detail_qfgm_check").getVisibility() == View.VISIBLE;
        });
        System.out.println("MixSDK welfare detail, refreshed: " + text(back, "mixsdk_act_detail_select_server_info") + ", gear "
                + text(gears.getChildAt(0), "mixsdk_item_act_detail_qfgm_price") + " -> " + text(gears.getChildAt(0), "mixsdk_item_act_detail_qfgm_check"));
        find(gears.getChildAt(0), "mixsdk_item_act_detail_qfgm_check").performClick();
        ListView records = (ListView) find(page(panel, RebateGearRecordFragment.class), "mixsdk_lv_listview");
        Host.await(() -> records.getAdapter().getCount() > 0);
        shadowOf(records).populateItems();
        System.out.println("MixSDK server-name records: " + text(records.getChildAt(0), "mixsdk_welfare_service_name") + ", applied "
                + text(records.getChildAt(0), "mixsdk_welfare_apply_time"));
    }

    /** The panel's welfare tab's page on top once it is of that class (a page leaves in 400 ms): its view. */
    private static View page(Float$TransPluginActivity panel, Class<?> type) {
        Fragment[] top = new Fragment[1];
        Host.await(() -> {
            Host.pass(100);
            for (Fragment fragment : panel.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof WelfareFragment) {
                    List<Fragment> pages = ((WelfareFragment) fragment).mFragments;
                    top[0] = pages.get(pages.size() - 1);
                }
            }
            return type.isInstance(top[0]) && top[0].getView() != null;
        });
        Host.pass(100);
        return top[0].getView();
    }

    /** The floating ball while the SDK has it on the screen, or null. */
    /**
     * The personal page (issue 13), as the player uses it in the panel: the player closes the notices,
     * the game resumes (the ball shows), a tap on the ball opens the panel, the personal page's menu button opens it; the player edits the nickname and saves it,
     * then changes the password in the settings by the code sent to the bound phone, which logs out,
     * and logs in with the new password.
     * Prints each result.
     */
    private void profile(Activity activity, PlatformServer server) {
        closeNotices(activity);
        Host.await(() -> ball() != null);
        ActivityController<Float$TransPluginActivity> controller = tapBall();
        Float$TransPluginActivity panel = controller.get();
        ViewGroup menu = (ViewGroup) find(panel, "mixsdk_float_main_menuitem_body");
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("我的".contentEquals(((MainMenuItemView) menu.getChildAt(i)).getTvTitle().getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        Host.await(() -> page(panel) instanceof PersonalCenterFragment && server.last("USER_INFO") != null
                && pageView(panel, "mixsdk_empty_layout").getVisibility() == View.GONE);
        System.out.println("Personal page: " + pageText(panel, "mixsdk_tv_nick_name") + " (" + pageText(panel, "mixsdk_tv_account") + ")");

        pageView(panel, "mixsdk_rlay_head_body").performClick();
        Host.await(() -> page(panel) instanceof PersonalInfoEditFragment && server.last("USER_OTHER_INFO") != null
                && pageView(panel, "mixsdk_empty_layout").getVisibility() == View.GONE);
        ((android.widget.EditText) pageView(panel, "mixsdk_et_nickname")).setText("小明");
        pageView(panel, "mixsdk_btn_commit").performClick();
        Host.await(() -> {
            Host.pass(100);
            return page(panel) instanceof PersonalCenterFragment && "小明".equals(pageText(panel, "mixsdk_tv_nick_name"));
        });
        System.out.println("Personal info saved: " + ShadowToast.getTextOfLatestToast() + ", the server keeps the nickname "
                + server.accounts.get("13800000009").profile.get("nikeName") + ", the page shows " + pageText(panel, "mixsdk_tv_nick_name"));

        for (Object[] step : new Object[][]{{"mixsdk_rlay_item_setting", SettingFragment.class},
                {"mixsdk_setting_account", AccountSettingFragment.class}, {"mixsdk_update_password", UpdatePasswordFragment.class}}) {
            pageView(panel, (String) step[0]).performClick();
            Host.await(() -> {
                Host.pass(100);
                return ((Class<?>) step[1]).isInstance(page(panel));
            });
        }
        // with a bound phone the password changes by the code sent to it (read from the stand-in, as the phone shows it)
        pageView(panel, "mixsdk_send_verification_code").performClick();
        Host.await(() -> server.smsCodes.containsKey("13800000009"));
        ((android.widget.EditText) pageView(panel, "mixsdk_verification_code")).setText(server.smsCodes.get("13800000009"));
        ((android.widget.EditText) pageView(panel, "mixsdk_new_password")).setText("new-secret");
        ((android.widget.EditText) pageView(panel, "mixsdk_confirm_password")).setText("new-secret");
        pageView(panel, "mixsdk_confirm").performClick();
        Host.await(() -> "new-secret".equals(server.accounts.get("13800000009").password));
        Host.pass(1000);
        System.out.println("Password changed: " + ShadowToast.getTextOfLatestToast() + ", isLogin " + MixSDK.isLogin());
        System.out.println("MixSDK login with the new password: " + logIn(activity, "new-secret") + ", isLogin " + MixSDK.isLogin());
        System.out.println("Personal page: the logout closed the panel " + panel.isFinishing());
        controller.pause().stop().destroy();
        closeNotices(activity);
    }

    /** The notice list of the last login is still up: the player closes it; the game is in front again. */
    private void closeNotices(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View close = find(dialog.getWindow().getDecorView(), "mixsdk_iv_notice_close");
            if (dialog.isShowing() && close != null) {
                close.performClick();
            }
        }
        MixSDK.onResume(activity);
    }

    /** The player taps the ball; the panel it starts opens, as Android would. */
    private static ActivityController<Float$TransPluginActivity> tapBall() {
        View ball = ball();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        return Robolectric.buildActivity(Float$TransPluginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** The game's LoginCallBack: it adds each answer to answers ("onLoginSuccess" with the user name). */
    private static LoginCallBack loginRecorder(List<String> answers) {
        return new LoginCallBack() {
            public void onLoginSuccess(UserInfo user) {
                answers.add("onLoginSuccess " + user.getUserName());
            }

            public void onLoginFail() {
                answers.add("onLoginFail");
            }

            public void onLoginCancel() {
                answers.add("onLoginCancel");
            }
        };
    }

    /** MixSDK.login: the phone account logs in on the login page with the password. */
    private static String logIn(Activity activity, String password) {
        List<String> login = new ArrayList<>();
        MixSDK.login(activity, loginRecorder(login));
        Host.await(() -> shows("mixsdk_login_et_passwd"));
        type("mixsdk_login_et_account", "13800000009");
        type("mixsdk_login_et_passwd", password);
        click("mixsdk_login_tv_confirm");
        Host.pass(2000);
        Host.await(() -> !login.isEmpty());
        return login.get(0);
    }

    /** The page on top of the panel's personal tab. */
    private static Fragment page(Float$TransPluginActivity panel) {
        for (Fragment fragment : panel.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ToolFragment && ((ToolFragment) fragment).mFragments != null) {
                Fragment top = ((ToolFragment) fragment).mFragments.get(((ToolFragment) fragment).mFragments.size() - 1);
                return top.getView() != null && !((ToolFragment) fragment).isNavigating() ? top : null;
            }
        }
        return null;
    }

    private static View pageView(Float$TransPluginActivity panel, String idName) {
        return find(page(panel).getView(), idName);
    }

    private static String pageText(Float$TransPluginActivity panel, String idName) {
        return String.valueOf(((android.widget.TextView) pageView(panel, idName)).getText());
    }

    private static View ball() {
        Application app = RuntimeEnvironment.getApplication();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatBallView) {
                return view;
            }
        }
        return null;
    }

    /** The view with the id of that name in the activity or under the view. */
    private static View find(Object parent, String idName) {
        return parent instanceof Activity ? ((Activity) parent).findViewById(id(idName)) : ((View) parent).findViewById(id(idName));
    }

    /** The text of the text view with the id of that name under the view. */
    private static String text(View parent, String idName) {
        return String.valueOf(((TextView) find(parent, idName)).getText());
    }

    private static void type(String idName, String text) {
        ((android.widget.EditText) view(idName)).setText(text);
    }

    /** The view with the id of that name in the dialog that shows last, or null. */
    private static View view(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Application app = RuntimeEnvironment.getApplication();
        return dialog == null || !dialog.isShowing() ? null
                : dialog.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    private static boolean shows(String idName) {
        return view(idName) != null;
    }

    private static String text(String idName) {
        return String.valueOf(((android.widget.TextView) view(idName)).getText());
    }

    private static void click(String idName) {
        view(idName).performClick();
        Host.await(() -> true);
    }
}
