/*
 * Exercises the game SDK layers from the outside under Robolectric and prints what each call gives
 * back. Each test that needs PlatformServer starts its own instance and stops it in a finally
 * block, so a failed step never leaves it running. Asynchronous steps are synchronised by polling
 * with Host.await on an array or list that a callback fills. UI steps are driven through the most
 * recent showing Dialog: views are found by their resource id names and then clicked or typed
 * into. sdk() must finish auth before accounts(), which registers and logs in, then calls
 * payment(), then logs out and exits.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;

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
import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.bean.PayInfo;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.callback.PayCallBack;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.observable.ResourceInitObservable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import platform.Host;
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
        // Started before any SDK call so that init and the update check have a server to reach;
        // the finally block always stops it.
        PlatformServer server = PlatformServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HashMap<String, String> openParams = new HashMap<>();
            openParams.put("GameName", "Example Game");
            // The getters print whatever init left in the shared singleton, so they are read only
            // after init returns.
            OUniSDKManager manager = OUniSDKManager.getInstance();
            manager.init(activity, openParams);
            System.out.println("OUni init: game " + manager.getGameName() + " (" + manager.getGameId() + "), screen type "
                    + manager.getScreenType() + ", full screen " + manager.getFullScreen() + ", deep channel "
                    + manager.getDeepChannel() + ", channel key " + manager.getChannelKey());

            // Slot 0 holds the result code and slot 1 the data. The data is written before the
            // code because the wait below only watches slot 0, so the data is already set when the
            // wait ends.
            Object[] update = new Object[2];
            new UpgradeChecker(activity).checkUpdate((code, data) -> {
                update[1] = data;
                update[0] = code;
            }, manager.getAppVersion(), "example");
            // Blocks until the callback has delivered a code, whichever thread or looper turn it
            // arrives on.
            Host.await(() -> update[0] != null);
            // The data is printed through its fix status only when it is a HotFixResponse; any
            // other value, null included, is printed as it is.
            System.out.println("OUni update check: " + update[0] + ", hot fix status "
                    + (update[1] instanceof HotFixResponse ? ((HotFixResponse) update[1]).getFixStatus() : update[1]));

            // The channel adapter is driven in its call order: init with the all-purpose callback,
            // then login, role upload, pay and logout, each of which reports through print.
            DouDouXiong_SDK channel = new DouDouXiong_SDK();
            ActionCallBack print = (code, data) -> System.out.println("DouDouXiong action: " + code + " " + data);
            // This one callback receives the init, login and pay outcomes; the later calls also
            // report through print.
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
            // The pay call takes its order id from a DeepCreateResponse built here rather than
            // from a server reply; amount 6 travels in the PayOrderInfoBean.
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
        // writeSecure keeps the value under the key in the named SharedPreferences. Printing the
        // raw preference next to readSecure's result shows the stored form against the read-back
        // value.
        SecureStore.writeSecure(app, "example_secure", "token", "t-123");
        System.out.println("secure store: stored " + app.getSharedPreferences("example_secure", 0).getString("token", null)
                + ", read back " + SecureStore.readSecure(app, "example_secure", "token"));

        File logs = new File(app.getFilesDir(), "logs");
        // configure sets the folder, the file name and the tag used by the later log and
        // logException calls; only the first line of the resulting file is printed.
        FileLogger.configure(logs.getPath(), "20200102.log", "example");
        FileLogger.log("a line");
        FileLogger.logException(new IllegalStateException("an error"));
        System.out.println("file log: " + new String(Files.readAllBytes(new File(logs, "20200102.log").toPath()), "UTF-8")
                .split("\n")[0]);

        // Reconfiguring with a second file name leaves two files in the folder before the cleaner
        // starts.
        FileLogger.configure(logs.getPath(), "20200101.log", "example");
        FileLogger.log("an older line");
        // The cleaner reports through the lambda, which prints the first 60 characters at most and
        // returns true as the success answer.
        new LogCleaner(logs.getPath(), report -> {
            System.out.println("log cleaner reports: " + report.substring(0, Math.min(60, report.length())) + "...");
            return true;
        }).startAsync();
        // startAsync returns at once, so this polls every 10 ms until the folder lists no files.
        // It never ends if the cleaner leaves a file behind, and list() gives null if the folder
        // itself is removed.
        while (logs.list().length > 0) {
            Thread.sleep(10);
        }
        System.out.println("log cleaner: logs left " + logs.list().length);

        System.out.println("log record: " + new LogRecord("pay", "E", "module", "7", "a detail longer than twenty", "x", "y"));
        // Written where ExternalStorage.readFile resolves the relative path .SystemConfig/channel,
        // that is, under the shared storage root; the parent folders are created first.
        File config = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/channel");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "store-7".getBytes("UTF-8"));
        System.out.println("system config channel: " + SystemConfigReader.readConfig("channel"));
        System.out.println("app version: " + AppVersionHolder.getVersionName(app));
    }

    /**
     * The platform SDK (MixSDK) as a game starts it: onAppCreate from its Application, then auth from
     * its activity with its data map; the player answers "not now" to the permission dialogs and
     * agrees to the personal-information guide. Prints the callback and the public getters, then
     * goes on with the game's calls after auth (accounts).
     */
    @Test
    public void sdk() throws Exception {
        PlatformServer server = PlatformServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String[] resource = new String[1];
            // The observer is added before onAppCreate so that the result it publishes is not
            // missed; the result is cast to String as the resource package name.
            ResourceInitObservable.getInstance().addObserver((o, result) -> resource[0] = (String) result);
            MixSDK.onAppCreate(app);
            Host.await(() -> resource[0] != null);
            System.out.println("MixSDK onAppCreate: resource package " + resource[0]);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The keys are given with the spelling shown here. Other and DeepChannel are passed as
            // empty strings rather than being left out of the map.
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
            // With -Dsdk.server=stopped the server is stopped before auth, so auth cannot reach
            // it; the finally block then calls stop() a second time.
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
            // Auth may show permission dialogs and the personal-information guide, in any order,
            // before it calls back. So each pass waits for the callback or for either dialog,
            // answers whichever is showing, and repeats until a callback has been recorded.
            while (auth.isEmpty()) {
                Host.await(() -> !auth.isEmpty() || shows("mixsdk_nomal_tv_left") || shows("mixsdk_auth_personal_Info_guide_tv_exit"));
                // The permission dialog's left button is tapped, and its title is printed
                // alongside that button's text.
                if (shows("mixsdk_nomal_tv_left")) {
                    System.out.println("MixSDK permission dialog: " + text("mixsdk_nomal_tv_title") + " -> " + text("mixsdk_nomal_tv_left"));
                    click("mixsdk_nomal_tv_left");
                } else if (shows("mixsdk_auth_personal_Info_guide_tv_exit")) {
                    // The guide is answered only after Host.pass(7000). With -Dsdk.guide=refuse
                    // the exit button is tapped; any other value, or none, taps continue.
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
            // Without a successful init the account calls are skipped; the finally block still
            // stops the server.
            if (!MixSDK.isInited()) {
                return;
            }
            accounts(activity, server);
        } finally {
            server.stop();
        }
    }

    /**
     * The game's calls after auth: MixSDK.login (the player registers a phone account in the login
     * page's register dialog, the SMS code read from the stand-in, where the phone would show it),
     * submitUserGameRole, one MixSDK.pay (payment), logoutAccount and exit. Prints each result.
     */
    private void accounts(Activity activity, PlatformServer server) {
        // The same number keys the server's SMS codes and its account record, both of which are
        // read below.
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
        // login shows the login dialog. Every type and click afterwards targets whichever dialog
        // is newest at that moment, so the register dialog must be on top when its fields are
        // filled.
        MixSDK.login(activity, loginCallBack);
        Host.await(() -> shows("mixsdk_login_tv_register"));
        System.out.println("MixSDK login: the login page shows -> " + text("mixsdk_login_tv_register"));
        click("mixsdk_login_tv_register");
        type("mixsdk_register_tel_et_account", phone);
        click("mixsdk_register_tel_tv_get_code");
        // The wait ends once the server has recorded a code under this phone number in smsCodes;
        // that code is then typed into the dialog.
        Host.await(() -> server.smsCodes.containsKey(phone));
        System.out.println("MixSDK register: code sent to " + phone + ", button " + text("mixsdk_register_tel_tv_get_code"));
        type("mixsdk_register_tel_et_code", server.smsCodes.get(phone));
        type("mixsdk_register_tel_et_passwd", "phone-secret");
        // The agreement box is ticked before confirm is tapped, in the order a player would do it.
        click("mixsdk_register_tel_cbx_agreement");
        click("mixsdk_register_tel_tv_confirm");
        Host.await(() -> !login.isEmpty());
        // remove(0) takes the first callback and leaves the list empty.
        System.out.println("MixSDK register: " + login.remove(0) + ", isLogin " + MixSDK.isLogin() + ", user " + MixSDK.getUserInfo().getUserName());

        RoleInfo role = new RoleInfo();
        role.setRoleId("r-1");
        role.setRoleName("Hero");
        role.setLevel("10");
        role.setServerId("s-1");
        role.setServerName("Server One");
        MixSDK.submitUserGameRole(activity, role);
        // The role submission is confirmed from the server's account record rather than from a
        // callback; the lookup throws if registration made no account under the phone number.
        Host.await(() -> server.accounts.get(phone).roles.containsKey("r-1"));
        System.out.println("MixSDK submitUserGameRole: the server keeps " + server.accounts.get(phone).roles.get("r-1"));

        payment(activity);

        // Registered before logoutAccount so that the callback is in place when the logout
        // happens; user info is printed afterwards to show what remains.
        MixSDK.registerLogoutCallBack(() -> System.out.println("MixSDK logout: onLogout"));
        MixSDK.logoutAccount();
        System.out.println("MixSDK logout: isLogin " + MixSDK.isLogin() + ", user " + MixSDK.getUserInfo());

        MixSDK.exit(activity, () -> System.out.println("MixSDK exit: onExit"));
        // The exit flow shows a dialog; its message and right button are printed, and the right
        // button is tapped.
        Host.await(() -> shows("mixsdk_common_tv_right"));
        System.out.println("MixSDK exit: " + text("mixsdk_common_tv_message") + " -> " + text("mixsdk_common_tv_right"));
        click("mixsdk_common_tv_right");
    }

    /**
     * The pay job: the game pays an order of the logged-in player with MixSDK.pay, and
     * the player picks Alipay in the pay centre. Alipay's billing stand-in answers unpaid. Prints the result.
     */
    private void payment(Activity activity) {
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
        // The order carries the logged-in player's user name, so getUserInfo must not be null
        // here; payment therefore runs only after login.
        order.setUserName(MixSDK.getUserInfo().getUserName());
        order.setAmount(6);
        order.setOrder("example-order-1");
        order.setPlayerName("Hero");
        order.setPlayerId("r-1");
        order.setProductName("60 gems");
        order.setServerNum("s-1");
        order.setServerName("Server One");
        order.setExtra("example");

        // The centre's amount, game name and pre-order are read from its fields after setup,
        // before any pay type is chosen.
        PayCenter$TransPluginActivity centre = payCentre(activity, order, payCallBack);
        System.out.println("MixSDK pay: the pay centre shows " + centre.mTvOrderAmount.getText() + " for "
                + centre.mTvGameName.getText() + ", order " + centre.mPresenter.getPreOrder().getOrder() + " -> 支付宝");
        // A pay type is chosen in the grid before commit is tapped; if no type carries that name,
        // nothing is chosen.
        choose(centre, "支付宝");
        centre.mTvCommit.performClick();
        // The first callback to arrive is printed and removed.
        Host.await(() -> !pay.isEmpty());
        System.out.println("MixSDK pay with Alipay: " + pay.remove(0));
    }

    /** MixSDK.pay; opens the pay centre it starts, as Android would. */
    private static PayCenter$TransPluginActivity payCentre(Activity activity, PayOrderInfo order, PayCallBack callBack) {
        MixSDK.pay(activity, order, callBack);
        // MixSDK.pay starts the centre with startActivity, which Robolectric only records; the
        // wait ends once an intent has been recorded.
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the recorded intent, and the centre is built and set up
        // from it, so it gets the order extras MixSDK.pay put there.
        PayCenter$TransPluginActivity centre = Robolectric.buildActivity(PayCenter$TransPluginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Host.await(() -> true);
        return centre;
    }

    /** Taps the pay type of that name in the pay centre's grid. */
    private static void choose(PayCenter$TransPluginActivity centre, String payName) {
        // Grid positions follow the order of the pre-order's pay list, so position i stands for
        // types.get(i). Every entry with a matching name is clicked.
        List<PayInfo> types = centre.mPresenter.getPreOrder().getPayList();
        for (int i = 0; i < types.size(); i++) {
            if (payName.equals(types.get(i).getPayname())) {
                centre.mGvPay.performItemClick(centre.mGvPay.getChildAt(i), i, i);
            }
        }
    }

    private static void type(String idName, String text) {
        ((android.widget.EditText) view(idName)).setText(text);
    }

    /** The view with the id of that name in the dialog that shows last, or null. */
    private static View view(String idName) {
        // Only the newest dialog is searched. When it has been dismissed or no dialog exists, view
        // gives null, so shows answers false and text, type and click throw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier answers 0 for a name that is not in the app's resources.
        return dialog == null || !dialog.isShowing() ? null
                : dialog.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    private static boolean shows(String idName) {
        return view(idName) != null;
    }

    private static String text(String idName) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((android.widget.TextView) view(idName)).getText());
    }

    private static void click(String idName) {
        // Throws if the view is not in the newest showing dialog; Host.await follows every click.
        view(idName).performClick();
        Host.await(() -> true);
    }
}
