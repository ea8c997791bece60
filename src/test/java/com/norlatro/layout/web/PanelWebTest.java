/*
 * Drives the floating panel's web tabs under Robolectric. setUp logs in with the ball and opens
 * the panel. select() taps a menu item and waits for its page, while page(), web() and title()
 * pull the child fragment, its WebView and its title view out of the ViewPager's adapter. Tests
 * then call the WebViewClient and WebChromeClient the pages installed, through Robolectric
 * shadows, and check loaded URLs, headers, started intents, toasts and dialogs. A tab index is
 * used both as the menu child position and as the adapter item position.
 */
package com.norlatro.layout.web;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.base.BaseViewPagerFragment;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.dialog.ExitDialog;
import com.norlatro.layout.widget.webview.YLWebView;
import com.norlatro.layout.widget.webview.interceptor.PermissionInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import platform.Host;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel's web pages: hall, news and own link (WebFragment, H5Fragment) and points (TitledWebFragment, IntegralFragment). */
@RunWith(RobolectricTestRunner.class)
public class PanelWebTest {

    /**
     * Positions in the menu body and in the pager adapter; select() and page() rely on both using
     * the same index.
     */
    private static final int HALL = 0, POINTS = 2, NEWS = 3, FORUM = 4;

    private SdkHost host;
    private UserInfo user;
    private Float$TransPluginActivity panel;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
        user = host.loggedInWithBall("webplayer", "secret123");
        panel = host.openPanel();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void hallNewsAndOwnLinkPages() {
        WebView hall = web(HALL, "mixsdk_h5_web");
        // The start URL is the menu entry's "zone" with "&token=" and the user's token appended,
        // as the next assert checks.
        String zone = (String) host.server.menu.get(HALL).get("zone");
        assertEquals(zone + "&token=" + user.getToken(), shadowOf(hall).getLastLoadedUrl());
        assertEquals("大厅", title(HALL).getText().toString());
        // A title reported by the loaded page replaces the tab name from the menu.
        shadowOf(hall).getWebChromeClient().onReceivedTitle(hall, "玩家大厅");
        assertEquals("玩家大厅", title(HALL).getText().toString());

        String news = host.server.url() + "/page/news?id=7";
        // A true result means the client handled the link itself, loading it in the same WebView.
        assertTrue(shadowOf(hall).getWebViewClient().shouldOverrideUrlLoading(hall, news));
        assertEquals("a link loads with the start page's host as Referer", news, shadowOf(hall).getLastLoadedUrl());
        // The Referer carries only the scheme and host of the start page, not its path or query.
        assertEquals("http://127.0.0.1", shadowOf(hall).getLastAdditionalHttpHeaders().get("Referer"));
        // The back arrow shows only when the WebView can go back and a page load has finished, so
        // both are faked before checking it.
        shadowOf(hall).setCanGoBack(true);
        shadowOf(hall).performSuccessfulPageLoadClientCallbacks();
        View back = page(HALL).mImgBack;
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(1, shadowOf(hall).getGoBackInvocations());

        select(NEWS);
        assertEquals(host.server.menu.get(NEWS).get("information") + "&token=" + user.getToken(),
                shadowOf(web(NEWS, "mixsdk_h5_web")).getLastLoadedUrl());
        // The forum tab's "linkUrl" is loaded unchanged, with no token appended.
        select(FORUM);
        assertEquals("the own link goes as it is", host.server.menu.get(FORUM).get("linkUrl"),
                shadowOf(web(FORUM, "mixsdk_h5_web")).getLastLoadedUrl());
    }

    @Test
    public void downloadsAndPayLinksGoToOtherApps() {
        WebView hall = web(HALL, "mixsdk_h5_web");
        WebViewClient client = shadowOf(hall).getWebViewClient();
        String apk = host.server.url() + "/download/game.apk";
        assertTrue(client.shouldOverrideUrlLoading(hall, apk));
        // The apk link is handed to another app as an ACTION_VIEW intent carrying the same URL,
        // and the page itself does not load it.
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());
        assertFalse("not loaded in the page", apk.equals(shadowOf(hall).getLastLoadedUrl()));

        // Makes startActivity fail for intents no installed activity handles, so the weixin scheme
        // link ends in the install-WeChat toast.
        shadowOf(host.app).checkActivities(true); // no WeChat here
        client.shouldOverrideUrlLoading(hall, "weixin://wap/pay?prepayid=1");
        assertEquals("(MixSDK)请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPageShowsTheErrorPageWhoseRetryReloadsIt() throws Exception {
        WebView hall = web(HALL, "mixsdk_h5_web");
        String failing = host.server.url() + "/page/missing";
        // ERROR_HOST_LOOKUP on the page's URL swaps in the bundled error page from the assets.
        shadowOf(hall).getWebViewClient().onReceivedError(hall, WebViewClient.ERROR_HOST_LOOKUP, "lookup", failing);
        assertEquals("file:///android_asset/NorlaTroWebError.html", shadowOf(hall).getLastLoadedUrl());
        // The error page calls back through the JavaScript interface named "obj"; reflection with
        // setAccessible reaches reloadURL whatever the visibility of the interface class.
        Object bridge = shadowOf(hall).getJavascriptInterface("obj");
        Method reload = bridge.getClass().getMethod("reloadURL");
        reload.setAccessible(true);
        reload.invoke(bridge);
        // The reload is awaited rather than asserted at once, so it may arrive through a posted
        // task instead of inside invoke.
        Host.await(() -> failing.equals(shadowOf(hall).getLastLoadedUrl()));
    }

    @Test
    public void pointsPageLoadsWithTokenShowsLoadingAndAsksBeforeLeaving() {
        select(POINTS);
        WebView points = web(POINTS, "mixsdk_h5_integral_web");
        String start = host.server.menu.get(POINTS).get("integral") + "&token=" + user.getToken();
        assertEquals(start, shadowOf(points).getLastLoadedUrl());
        assertEquals("积分", title(POINTS).getText().toString());

        WebViewClient client = shadowOf(points).getWebViewClient();
        // The points page shows loading through its SwipeRefreshLayout, which refreshes from
        // onPageStarted until onPageFinished.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(POINTS).mContentView.findViewById(id("mixsdk_id_win_swipe"));
        client.onPageStarted(points, start, null);
        assertTrue(swipe.isRefreshing());
        client.onPageFinished(points, start);
        assertFalse(swipe.isRefreshing());

        // A link back to the start host is taken by the client and raises an ExitDialog instead of
        // loading.
        assertTrue(client.shouldOverrideUrlLoading(points, "http://127.0.0.1/"));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue("a link to the start host asks before leaving", asked instanceof ExitDialog && asked.isShowing());
    }

    @Test
    public void leavingThePointsTabAsksNothing() {
        select(POINTS);
        assertNotNull(web(POINTS, "mixsdk_h5_integral_web"));
        // Switching to tab 1 must not trigger the points page's exit question.
        select(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse("no quit question on switching tabs", dialog instanceof ExitDialog && dialog.isShowing());
    }

    @Test
    public void aCameraRequestIsLeftToThePermissionInterceptor() {
        // Built directly on the panel activity, so the test controls the interceptor without going
        // through a tab.
        YLWebView web = new YLWebView(panel);
        StringBuilder answers = new StringBuilder();
        web.setPermissionInterceptor(new PermissionInterceptor() {
            public void onGeolocationPermissionsHidePrompt() {
            }

            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            }

            public void onPermissionRequest(PermissionRequest request) {
                request.grant(request.getResources());
            }

            public void onPermissionRequestCanceled(PermissionRequest request) {
            }
        });
        // The chrome client passes the request to the interceptor, whose grant of every requested
        // resource must reach the request unchanged.
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(host.server.url());
            }

            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                answers.append("grant ").append(resources[0]);
            }

            public void deny() {
                answers.append("deny ");
            }
        });
        assertEquals("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, answers.toString());
    }

    /**
     * Taps the menu child at index, then waits until the pager's page at the same index has its
     * child fragment and content view.
     */
    private void select(int index) {
        ((LinearLayout) SdkHost.view(panel, "mixsdk_float_main_menuitem_body")).getChildAt(index).performClick();
        Host.await(() -> page(index) != null && page(index).mContentView != null);
    }

    /** The first page of the panel's tab number index. */
    private BaseFragment page(int index) {
        // The test relies on getItem(index) returning the fragment the pager shows; that
        // fragment's mChildFragment holds the content view.
        ViewPager pager = (ViewPager) SdkHost.view(panel, "mixsdk_float_view_pager");
        return ((BaseViewPagerFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index)).mChildFragment;
    }

    private WebView web(int index, String idName) {
        return (WebView) page(index).mContentView.findViewById(id(idName));
    }

    private TextView title(int index) {
        return page(index).mTvTitle;
    }

    /**
     * Resolves a view id by resource name in the panel's package; an unknown name gives 0, and
     * findViewById then returns null.
     */
    private int id(String idName) {
        return panel.getResources().getIdentifier(idName, "id", panel.getPackageName());
    }
}
