/*
 * Checks the login page's advert slot. The test seeds CheckRoutes with an advert for position 3
 * whose link is a page on the test server. It also registers an activity that resolves a view
 * intent for that link, then logs in and clicks the advert. The click must be counted by the
 * server and must start an activity carrying the link.
 */
package com.norlatro.layout.dialog.account;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import platform.CheckRoutes;
import platform.Host;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login page's advert (position 3): shown, and a click is reported and opens its link. */
@RunWith(RobolectricTestRunner.class)
public class LoginAdvertTest {

    private SdkHost host;

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void advertShowsAndItsClickIsReportedAndOpened() {
        String link = host.server.page("new-server", "<p>新服今日开启</p>");
        Map<String, String> advert = new LinkedHashMap<>();
        advert.put("carouselName", "新服今日开启");
        advert.put("carouselLink", link);
        // Adverts are keyed by position, and this one is put before login so that it is present
        // when the login page loads.
        CheckRoutes.adverts.put("3", advert);
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Makes the package manager report a handler for the view intent on the link, so the
        // started activity can be read back below.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(browse, browser);

        host.authAndAgree();
        host.login();
        LoginDialog page = host.loginPage();
        Host.await(() -> page.advertLayout.getVisibility() == View.VISIBLE);
        assertEquals("新服今日开启", page.advertView.getText().toString());

        page.advertView.performClick();
        // The click count for key "1" must reach exactly one.
        Host.await(() -> Integer.valueOf(1).equals(CheckRoutes.clicks.get("1")));
        assertEquals(link, shadowOf(host.activity).getNextStartedActivity().getDataString());
    }
}
