/*
 * Plays the host game's side of the SDK for tests. The constructor starts the PlatformServer,
 * registers for the resource result, calls MixSDK.onAppCreate, waits for that result and only then
 * builds a plain Activity for the SDK to work on. auth, login and the panel helpers are meant to
 * be called in that order, as loggedIn and loggedInWithBall chain them: each records the size of
 * an answer list before acting and waits for it to grow. The floating ball is found among the
 * shadow window manager's views and the panel is built from the intent its tap starts. stop undoes
 * the SDK's static state by reflection so the next test begins from none.
 */
package testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.FloatBallView;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.constant.RuntimeConfig;
import com.norlatro.layout.dialog.LoadingDialog;
import com.norlatro.layout.dialog.PermissionDialog;
import com.norlatro.layout.dialog.account.LoginDialog;
import com.norlatro.layout.dialog.account.PersonalInfoGuideDialog;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.manager.ActivityStack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.FloatCallbackManager;
import com.norlatro.layout.manager.FloatLifecycleManager;
import com.norlatro.layout.manager.LoginCallbackHolder;
import com.norlatro.layout.receiver.RealNameReceiver;
import com.norlatro.layout.receiver.SystemDialogReceiver;
import com.norlatro.layout.storage.ServiceCenterManager;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.observable.ResourceInitObservable;
import com.norlatro.messagecollect.CollectManager;
import com.norlatro.messagecollect.CollectTimerReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import platform.Host;
import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side of the SDK's start, for the tests: the server stand-in, MixSDK.onAppCreate (as the
 * game's Application calls it), the game's activity, MixSDK.auth with the data map the game passes,
 * and the player's answers to the dialogs auth shows. stop() ends it all and clears the SDK's static
 * state, so that the next test starts afresh.
 */
public class SdkHost {

    /**
     * Started before anything else in the constructor, so the SDK's first requests have something
     * to answer them.
     */
    public final PlatformServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity activity;
    /** The resource package's result posted after onAppCreate: "success" or "fail". */
    public String resourceResult;
    /** Each answer of the AuthCallBack, in order: "onAuthSuccess" or "onAuthFailed". */
    public final List<String> authAnswers = new ArrayList<>();
    /** The title of each permission dialog that auth showed, in order. */
    public final List<String> permissionsAsked = new ArrayList<>();

    /** Each answer of the LoginCallBack, in order: the UserInfo of onLoginSuccess, "onLoginFail" or "onLoginCancel". */
    public final List<Object> loginAnswers = new ArrayList<>();
    /** The panel openPanel opened. */
    public ActivityController<Float$TransPluginActivity> panel;

    /** The game's AuthCallBack: it records (and prints) each answer. */
    public final AuthCallBack authCallBack = new AuthCallBack() {
        public void onAuthSuccess() {
            // Both answers go through answer(), which prints and then appends in call order.
            answer("onAuthSuccess");
        }

        public void onAuthFailed() {
            answer("onAuthFailed");
        }
    };

    /**
     * The observer is added before onAppCreate so a result posted during that call is not missed;
     * the await then blocks until it arrives.
     */
    private SdkHost() throws Exception {
        server = PlatformServer.start();
        ResourceInitObservable.getInstance().addObserver((o, result) -> resourceResult = (String) result);
        MixSDK.onAppCreate(app);
        Host.await(() -> resourceResult != null);
        // The activity is built and set up only after resources are ready, so every later SDK call
        // gets a resumed Activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the stand-in and the SDK, and opens the game's activity. */
    public static SdkHost start() throws Exception {
        return new SdkHost();
    }

    /** The data map the game passes to auth (a fresh copy: a test may change it). */
    public static HashMap<String, String> gameData() {
        // A new map on each call, so a test's edits to its copy never reach another test.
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
        return data;
    }

    /**
     * MixSDK.auth; the first run's permission dialogs are answered "not now". Returns when the
     * personal-information guide shows or auth has answered.
     */
    public void auth(HashMap<String, String> data) {
        // Answers present before this call don't count, so a second auth waits for its own answer.
        int answers = authAnswers.size();
        MixSDK.auth(activity, data, authCallBack);
        while (true) {
            // Wakes on whichever comes first: a permission dialog, the guide, or a new auth
            // answer.
            Host.await(() -> shown() instanceof PermissionDialog || guide() != null || authAnswers.size() > answers);
            // Any outcome but a permission dialog ends the loop, including the guide showing with
            // no answer yet.
            if (!(shown() instanceof PermissionDialog)) {
                return;
            }
            // Each permission dialog's title is recorded before it is dismissed with its left
            // button, and the loop then waits for the next dialog or outcome.
            permissionsAsked.add(((TextView) view(shown(), "mixsdk_nomal_tv_title")).getText().toString());
            click(shown(), "mixsdk_nomal_tv_left");
        }
    }

    /** Auth with the game's data, agreeing to the guide: the start every later job needs. */
    public void authAndAgree() {
        auth(gameData());
        agree();
    }

    /** The personal-information guide while it shows, or null. */
    public PersonalInfoGuideDialog guide() {
        Dialog dialog = shown();
        // Only the latest showing dialog is checked, so the guide counts as absent while another
        // dialog is on top of it.
        return dialog instanceof PersonalInfoGuideDialog ? (PersonalInfoGuideDialog) dialog : null;
    }

    /** Waits out the guide's countdown and clicks "agree and continue"; waits for auth's answer. */
    public void agree() {
        answerGuide("mixsdk_auth_personal_Info_guide_tv_continue");
    }

    /** Clicks the guide's "disagree"; waits for auth's answer. */
    public void refuse() {
        answerGuide("mixsdk_auth_personal_Info_guide_tv_exit");
    }

    private void answerGuide(String button) {
        int answers = authAnswers.size();
        // 7000 ms passes before the button is checked, and a button still disabled fails the test
        // instead of being clicked with no effect.
        Host.pass(7000);
        if (!view(guide(), button).isEnabled()) {
            throw new AssertionError("the guide's button is still disabled");
        }
        click(guide(), button);
        // Returns only after a new auth answer, agree or refuse alike.
        Host.await(() -> authAnswers.size() > answers);
    }

    /** MixSDK.login with the game's LoginCallBack (the page or dialog it opens shows at once). */
    public void login() {
        // Each of the three callbacks appends to loginAnswers: the UserInfo itself on success, a
        // string otherwise.
        MixSDK.login(activity, new LoginCallBack() {
            public void onLoginSuccess(UserInfo user) {
                loginAnswers.add(user);
            }

            public void onLoginFail() {
                loginAnswers.add("onLoginFail");
            }

            public void onLoginCancel() {
                loginAnswers.add("onLoginCancel");
            }
        });
        Host.await(() -> true);
    }

    /** The login page while it shows, or null. */
    public LoginDialog loginPage() {
        // The DialogManager's login dialog counts only while it is showing, so a dismissed one
        // reads as null.
        LoginDialog page = DialogManager.getInstance().getLoginDialog();
        return page != null && page.isShowing() ? page : null;
    }

    /**
     * Types account and password into the login page and clicks "login"; waits out the
     * logging-in dialog. Returns the user the game got, or null when the login failed.
     */
    public UserInfo logIn(String account, String password) {
        // The count is taken before typing, so awaitLogin waits for the answer this click causes.
        int answers = loginAnswers.size();
        type(loginPage(), "mixsdk_login_et_account", account);
        type(loginPage(), "mixsdk_login_et_passwd", password);
        click(loginPage(), "mixsdk_login_tv_confirm");
        return awaitLogin(answers);
    }

    /** Waits out the logging-in dialog (2 s, then the request): the user the game got after answer number answers, or null. */
    public UserInfo awaitLogin(int answers) {
        // 2000 ms passes first.
        Host.pass(2000);
        // a check after the login's answer (the real-name query) is answered too, and its result handed on
        Host.await(() -> loginAnswers.size() > answers || !DialogManager.getInstance().isLoginWaitDialogShowing()
                && !(shown() instanceof LoadingDialog) && server.idle());
        // A further window of 200 ms of wall-clock time lets a late answer still arrive.
        long settled = System.currentTimeMillis() + 200;
        Host.await(() -> loginAnswers.size() > answers || System.currentTimeMillis() > settled);
        // A result only when the answer at index answers is a UserInfo; a fail, a cancel or no
        // answer at all gives null. With answers 0 and loginAnswers ["onLoginFail"] this returns
        // null.
        return loginAnswers.size() > answers && loginAnswers.get(answers) instanceof UserInfo ? (UserInfo) loginAnswers.get(answers) : null;
    }

    /**
     * The start of the jobs after login: auth, then the account (added to the stand-in when it is
     * not there yet) logged in through the real login page. Returns the user the game got.
     */
    public UserInfo loggedIn(String account, String password) {
        authAndAgree();
        // An account the server already knows keeps its stored password; it is not replaced.
        if (!server.accounts.containsKey(account)) {
            server.addAccount(account, password, null);
        }
        login();
        UserInfo user = logIn(account, password);
        if (user == null) {
            // A null user fails here, so later steps never run on a test that is not logged in.
            throw new AssertionError("login failed");
        }
        // the requests that follow a login are answered before the test changes the account
        Host.await(() -> server.last("NOTICE_LIST") != null && server.idle());
        return user;
    }

    /**
     * The start of the panel's jobs: the player has let the game draw over other apps, logs in, and
     * the SDK has the menu of the float info.
     */
    public UserInfo loggedInWithBall(String account, String password) {
        // Overlay permission is granted before the login, so it is already in place for everything
        // the login triggers.
        ShadowSettings.setCanDrawOverlays(true);
        UserInfo user = loggedIn(account, password);
        // Waits until UserSession holds the float info the login's requests delivered.
        Host.await(() -> UserSession.getFloatInfo() != null);
        return user;
    }

    /** The floating ball while it is on the screen, or null. */
    public FloatBallView ball() {
        // Scans the views added through the shadow window manager and returns the first
        // FloatBallView, or null if none was added.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatBallView) {
                return (FloatBallView) view;
            }
        }
        return null;
    }

    /** A finger on the view: down at the first point, a move to each next one, up at the last. */
    public static void touch(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        // The points come in (x, y) pairs. Every event shares the DOWN's down time, and its event
        // time is the current uptime.
        for (int i = 0; i < xy.length; i += 2) {
            // With a single pair only a DOWN is sent, never an UP; two pairs give a DOWN and an UP
            // with no MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
        }
        Host.await(() -> true);
    }

    /** Taps the ball and opens the panel it starts, as Android would; returns it once it is resumed. */
    public Float$TransPluginActivity openPanel() {
        // Two equal points make a tap at (20, 20) with no movement.
        touch(ball(), 20, 20, 20, 20);
        // The tap only records the started intent, so the panel is built from it here and taken to
        // resumed by setup.
        android.content.Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            throw new AssertionError("the tap on the ball opened nothing");
        }
        panel = Robolectric.buildActivity(Float$TransPluginActivity.class, started).setup();
        return panel.get();
    }

    /** Android ends the panel after it finished itself; false when it had not finished. */
    public boolean panelEnds() {
        if (!panel.get().isFinishing()) {
            return false;
        }
        // The controller drives pause, stop and destroy in that order on a panel that finished
        // itself.
        panel.pause().stop().destroy();
        Host.await(() -> true);
        return true;
    }

    /** The activity's view with the id of that name (as ReflectResource names it). */
    public static View view(Activity activity, String idName) {
        // Resolved in the activity's own package, and searched in the activity's whole view tree.
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + idName);
        }
        return view;
    }

    private void answer(String answer) {
        System.out.println("auth: " + answer);
        authAnswers.add(answer);
    }

    /** The last dialog shown, while it shows. */
    public static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog's view with the id of that name (as ReflectResource names it). */
    public static View view(Dialog dialog, String idName) {
        Application app = RuntimeEnvironment.getApplication();
        // The id name is resolved through the application's resources and package, since a Dialog
        // carries no package of its own.
        View view = dialog.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + idName);
        }
        return view;
    }

    public static void type(Dialog dialog, String idName, String text) {
        ((EditText) view(dialog, idName)).setText(text);
    }

    public static void click(Dialog dialog, String idName) {
        // The same single await after the click as the page click above.
        view(dialog, idName).performClick();
        Host.await(() -> true);
    }

    /** Stops the stand-in and clears the SDK's static state. */
    public void stop() throws Exception {
        // The server is stopped first, then dialogs are dismissed and receivers unregistered while
        // the SDK's statics still point at them. The reflection reset comes last.
        server.stop();
        DialogManager.getInstance().dismissAll();
        CollectTimerReceiver.unregisterReceiver(app);
        RealNameReceiver.unregisterReceiver(app);
        // This also removes the constructor's observer, so a stopped host's resourceResult is
        // never written again.
        ResourceInitObservable.getInstance().deleteObservers();
        ServiceCenterManager.getInstance().setServiceCenterBean(null);
        for (Class<?> type : new Class<?>[]{MixSDK.class, RuntimeConfig.class, DialogManager.class,
                LoginCallbackHolder.class, CollectManager.class, SystemDialogReceiver.class, UserSession.class,
                FloatLifecycleManager.class, FloatCallbackManager.class, ActivityStack.class}) {
            clearStatics(type);
        }
    }

    /** Sets each static field that is not final back to null, 0 or false. */
    private static void clearStatics(Class<?> type) throws Exception {
        // Only fields this class declares are reset; inherited statics are left alone.
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                field.setAccessible(true);
                Class<?> t = field.getType();
                // Only boolean, int and long get a zero of their own type; every other type gets
                // null.
                Object zero = t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null;
                field.set(null, zero);
            }
        }
    }
}
