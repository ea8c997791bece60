/*
 * Tests MixSDK's app start and auth against the server SdkHost runs, from unpacking the resource
 * package to the guide, the permissions and the parameters sent. Each test starts a fresh host,
 * calls auth with gameData or a changed copy, and answers the guide with agree or refuse. Results
 * are read from host.authAnswers, from the requests the server received (in order) and from
 * MixSDK's getters. Later tests set InitRoutes values, time zones, clock or looper state, or patch
 * files before auth to exercise harder paths.
 */
package com.norlatro.layout.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlatro.hotupdata.FixSharedPreferences;
import com.pudding.phone.DeviceUtil;
import com.norlatro.layout.util.Md5Utils;
import com.norlatro.messagecollect.CollectTimerReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import platform.Host;
import platform.InitRoutes;
import platform.Request;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MixSDKTest {

    private SdkHost host;

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * Request names in the order received, so a test can check the exact sequence.
     */
    private List<String> requests() {
        List<String> names = new ArrayList<>();
        for (Request request : host.server.received) {
            names.add(request.name);
        }
        return names;
    }

    @Test
    public void onAppCreateUnpacksTheResourcePackage() throws Exception {
        // resourceResult was set by onAppCreate during SdkHost.start, which unpacked the package
        // and stored an AES key.
        assertEquals("success", host.resourceResult);
        assertTrue(new File(host.app.getFilesDir(), "MixResApk.apk").isFile());
        assertTrue(new File(host.app.getFilesDir(), "MixResApk/AndroidManifest.xml").isFile());
        assertTrue(host.app.getSharedPreferences("mixsdk_encrypted_prefs", 0).contains("AES_KEY"));
    }

    @Test
    public void authAgreedEndsInAuthSuccess() {
        host.auth(SdkHost.gameData());
        // The guide is showing and the game has had no answer until it is agreed to.
        assertNotNull(host.guide());
        assertEquals("[]", host.authAnswers.toString());
        host.agree();

        assertEquals("[onAuthSuccess]", host.authAnswers.toString());
        // The two permission explanations are asked for in this order.
        assertEquals("[允许访问你的“手机状态”, 允许开启你的“写入存储”授权]", host.permissionsAsked.toString());
        // Agreeing leads to exactly these three requests in this order.
        assertEquals("[INTERFACE_LIST, HOT_UPDATE, NOW_TIME]", requests().toString());
        Request nowTime = host.server.last("NOW_TIME");
        // pid, pkey and plat_id come from gameData.
        assertEquals("1001", nowTime.param("pid"));
        assertEquals("pkey-1001", nowTime.param("pkey"));
        assertEquals("2001", nowTime.param("plat_id"));
        assertEquals("2.1", host.server.last("HOT_UPDATE").param("sdk_version"));
        assertTrue(CollectTimerReceiver.hasRegisterReceiver());
        assertTrue(ShadowLog.getLogsForTag("AppLog").toString().contains("init"));
    }

    @Test
    public void authRefusedEndsInAuthFailed() {
        host.auth(SdkHost.gameData());
        host.refuse();

        assertEquals("[onAuthFailed]", host.authAnswers.toString());
        // A refusal leaves the SDK uninitialised, and the next auth shows the guide again.
        assertFalse(MixSDK.isInited());
        host.auth(SdkHost.gameData());
        assertNotNull(host.guide());
    }

    @Test
    public void authWithTheServerDownEndsInAuthFailed() {
        // With the server down, auth fails before any guide is shown.
        host.server.stop();
        host.auth(SdkHost.gameData());

        assertEquals("[onAuthFailed]", host.authAnswers.toString());
        assertNull(host.guide());
        assertFalse(MixSDK.isInited());
    }

    @Test
    public void secondAuthSkipsTheGuide() {
        host.authAndAgree();
        host.auth(SdkHost.gameData());

        assertEquals("[onAuthSuccess, onAuthSuccess]", host.authAnswers.toString());
        // Two permission prompts in all means the second auth asked for none and showed no dialog.
        assertEquals(2, host.permissionsAsked.size());
        assertNull(SdkHost.shown());
    }

    @Test
    public void gettersAfterAuth() {
        host.authAndAgree();

        assertTrue(MixSDK.isInited());
        assertEquals("2.1", MixSDK.getSDKVersion());
        assertEquals("1.1", MixSDK.getFixSDKVersion());
        assertSame(host.activity, MixSDK.getAuthActivity());
        assertSame(host.activity, MixSDK.getContext());
        assertSame(host.activity, MixSDK.getViewContext(host.activity));
        assertSame(host.app, MixSDK.getApplicationContext());
        // Allows 2000 ms between the device clock and the server time.
        assertEquals(System.currentTimeMillis(), MixSDK.getNewTime(), 2000);
        assertFalse(MixSDK.isV2JHUrl());
        assertFalse(MixSDK.isV2JHState());
    }

    // ---- faults on these paths ----

    /** The server's clock is Beijing time; the device's zone must not shift the offset. */
    @Test
    public void newTimeFollowsTheServerClockInAnyTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // A zone other than the server's; the finally restores it so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // With the server one hour ahead, getNewTime must give now plus 3,600,000 ms.
            InitRoutes.clockLead = 3600000;
            host.authAndAgree();
            assertEquals(System.currentTimeMillis() + 3600000, MixSDK.getNewTime(), 2000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A main thread busy through the guide's last ticks: its countdown still ends with "agree" enabled. */
    @Test
    public void guideCanBeAgreedToAfterABusyMainThread() {
        host.auth(SdkHost.gameData());
        // Moves the clock 7 seconds and then runs all queued main-thread work at once, so the
        // countdown's ticks arrive late.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SdkHost.view(host.guide(), "mixsdk_auth_personal_Info_guide_tv_continue").isEnabled());
    }

    /** Each link of the guide's text opens the agreement page that the endpoint list names. */
    @Test
    public void guideLinksOpenTheAgreementPages() {
        host.auth(SdkHost.gameData());
        Dialog guide = host.guide();
        TextView content = (TextView) SdkHost.view(guide, "mixsdk_auth_personal_Info_guide_text_content");
        Spanned text = (Spanned) content.getText();
        List<String> opened = new ArrayList<>();
        // Clicks each link in turn, records its text with the URL its page loaded, and closes the
        // page before the next link.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
            WebView page = (WebView) SdkHost.view(SdkHost.shown(), "mixsdk_agreement_web");
            opened.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + " " + shadowOf(page).getLastLoadedUrl());
            SdkHost.shown().dismiss();
        }

        assertEquals("[《用户协议》 " + host.server.url() + "/page/user-agreement, 《隐私政策》 " + host.server.url()
                + "/page/privacy-agreement]", opened.toString());
        assertTrue(guide.isShowing());
    }

    /** Android grants the phone state: the device's id goes with every request. */
    @Test
    public void allowingThePhoneStateSendsTheDeviceId() {
        // Calls auth directly so the permission explanation is not answered by host.auth; its
        // right button leads on to Android's request.
        MixSDK.auth(host.activity, SdkHost.gameData(), host.authCallBack);
        SdkHost.click(SdkHost.shown(), "mixsdk_nomal_tv_right");
        ShadowActivity.IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
        assertNull("the explanation closes before Android asks", SdkHost.shown());
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // The permission result is delivered to the activity as the answer to the captured
        // request.
        shadowOf(host.activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // The left button of the next dialog goes on to the guide.
        SdkHost.click(SdkHost.shown(), "mixsdk_nomal_tv_left");
        Host.await(() -> host.guide() != null);
        host.agree();

        assertEquals("[onAuthSuccess]", host.authAnswers.toString());
        assertEquals(DeviceUtil.getUniqueDeviceId(host.app), host.server.last("NOW_TIME").param("imei"));
    }

    @Test
    public void aggregateChannelKeySetsTheProvider() {
        HashMap<String, String> data = SdkHost.gameData();
        // This ChannelKey turns on both the aggregate URL and the aggregate state.
        data.put("ChannelKey", "HXGameOS");
        host.auth(data);
        host.agree();

        assertTrue(MixSDK.isV2JHUrl());
        assertTrue(MixSDK.isV2JHState());
    }

    @Test
    public void authWithoutPidIsRefusedByTheServer() {
        HashMap<String, String> data = SdkHost.gameData();
        data.remove("Pid");
        host.auth(data);

        assertEquals("[onAuthFailed]", host.authAnswers.toString());
        // NOW_TIME is still sent, with no pid, and the server's refusal fails auth.
        assertNull(host.server.last("NOW_TIME").param("pid"));
    }

    /** Introduction "0" keeps the channel values of the run before. */
    @Test
    public void introductionZeroKeepsTheSavedChannelValues() {
        host.authAndAgree();
        HashMap<String, String> data = SdkHost.gameData();
        data.put("Introduction", "0");
        data.put("SourceId", "2999");
        host.auth(data);

        assertEquals("[onAuthSuccess, onAuthSuccess]", host.authAnswers.toString());
        // source_id keeps the earlier run's 2001 instead of the 2999 passed now.
        assertEquals("2001", host.server.last("NOW_TIME").param("source_id"));
    }

    @Test
    public void aDownloadedResourcePatchReplacesTheShippedPackage() throws Exception {
        // Puts a patch zip in the MixFix folder and marks its status "3", so the next onAppCreate
        // uses it; resourceResult is cleared so the wait sees a new result.
        File dir = new File(host.app.getFilesDir(), "MixFix");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File patch = new File(dir, "MixFixResApk.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(patch))) {
            zip.putNextEntry(new ZipEntry("patched.txt"));
            zip.write("patch".getBytes("UTF-8"));
        }
        FixSharedPreferences fix = FixSharedPreferences.getInstance(host.app);
        fix.saveKey("patch_path_now", dir.getAbsolutePath());
        fix.saveKey("patch_path_updata_status", "3");
        host.resourceResult = null;
        MixSDK.onAppCreate(host.app);
        Host.await(() -> host.resourceResult != null);

        assertEquals("success", host.resourceResult);
        // Matching MD5s show the shipped package was replaced by the patch file.
        assertEquals(Md5Utils.getMd5ByFile(patch), Md5Utils.getMd5ByFile(new File(host.app.getFilesDir(), "MixResApk.apk")));
        assertTrue(new File(host.app.getFilesDir(), "MixResApk/patched.txt").isFile());
    }

    @Test
    public void aPublishedPatchWithFilesInSubfoldersIsUnpacked() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A nested entry path checks that subfolders are created when the patch is unpacked.
            zip.putNextEntry(new ZipEntry("res/raw/patched.txt"));
            zip.write("patch".getBytes("UTF-8"));
        }
        host.server.files.put("patch.zip", bytes.toByteArray());
        // HOT_UPDATE answers with a download URL for the patch served by the same server.
        host.server.route("HOT_UPDATE", request -> Collections.singletonMap("downLoadUrl", host.server.url() + "/files/patch.zip"));
        host.authAndAgree();
        FixSharedPreferences fix = FixSharedPreferences.getInstance(host.app);
        // Status "3" is what the downloaded patch gets once it is unpacked, so the file can be
        // checked after this wait.
        Host.await(() -> "3".equals(fix.loadKey("patch_path_updata_status")));

        assertTrue(new File(host.app.getFilesDir(), "MixFix/res/raw/patched.txt").isFile());
    }
}
