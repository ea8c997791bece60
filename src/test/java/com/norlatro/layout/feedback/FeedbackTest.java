/*
 * Exercises the feedback form that is reached from the service centre. setUp logs in through
 * ServiceCenterTest.service, taps the feedback entry and keeps the FeedbackFragment that is then
 * on top. Helpers drive the form as a player would: chooseType works the drop-down popup, and
 * addPicture works the photo sheet and hands an album result to the panel activity. fill types the
 * text fields, and send waits out the loading dialog. The tests then check what the account
 * player1 received on the test server, the validation toasts, the five-picture cap, a retry after
 * a failed upload, and the records list.
 */
package com.norlatro.layout.feedback;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlatro.layout.dialog.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import platform.Account;
import platform.Host;
import testsupport.PanelPages;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PanelPages.click;
import static testsupport.PanelPages.text;
import static testsupport.PanelPages.type;
import static testsupport.PanelPages.view;

/** Feedback from the service centre: the form, its pictures, sending, and the records. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private SdkHost host;
    private PanelPages pages;
    private FeedbackFragment page;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
        // service logs in as player1, which is why account() below reads that account's feedback.
        pages = ServiceCenterTest.service(host);
        click(pages.top(ServiceCenterFragment.class), "mixsdk_feedback");
        page = pages.top(FeedbackFragment.class);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Picks the problem type in the drop-down by its position. */
    private void chooseType(int position) {
        click(page, "mixsdk_select_problem");
        // The drop-down is a PopupWindow, and the latest one Robolectric recorded is the one the
        // tap just opened.
        PopupWindow box = shadowOf(host.app).getLatestPopupWindow();
        ((ViewGroup) box.getContentView().findViewById(id("mixsdk_pull_box_layout"))).getChildAt(position).performClick();
    }

    private int id(String name) {
        // getIdentifier returns 0 when no id of that name exists in the package.
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }

    private LinearLayout pictures() {
        // While fewer than five pictures are present, child 0 of this row is the add slot,
        // followed by one child per picture.
        return (LinearLayout) view(page, "mixsdk_add_pics_layout");
    }

    /** Taps the add slot, chooses the album in the sheet, and the album answers with a new picture. */
    private void addPicture(int color) throws Exception {
        // Each colour gets its own file name, so the pictures added in one test do not overwrite
        // each other.
        File file = new File(host.app.getCacheDir(), "shot" + color + ".png");
        // Writes a one-colour PNG of 40 by 30 pixels to the cache directory, to serve as the
        // album's picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The bitmap of child 0, the add slot, opens the photo sheet.
        pictures().getChildAt(0).findViewById(id("mixsdk_bitmap")).performClick();
        SdkHost.click(SdkHost.shown(), "mixsdk_select_photo_tv_album");
        ShadowActivity panel = shadowOf(host.panel.get());
        // The album starts an activity for result from the panel activity. That same intent is
        // answered with result code 2000 and the file's path under extra_result_items.
        panel.receiveResult(panel.getNextStartedActivityForResult().intent, 2000,
                new Intent().putExtra("extra_result_items", file.getPath()));
    }

    private void fill(String description, String email) {
        type(page, "mixsdk_edit_problem_view", description);
        type(page, "mixsdk_edit_email", email);
        type(page, "mixsdk_edit_service_name", "一区");
        type(page, "mixsdk_edit_role_name", "小明");
    }

    /** Taps "send" and waits out the loading dialog (the uploads and the send). */
    private void send() {
        click(page, "mixsdk_commit");
        // Waits until the latest dialog is no longer a LoadingDialog that is showing; if no
        // loading dialog ever appeared, the condition already holds.
        Host.await(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    private Account account() {
        // The account that service logged in as.
        return host.server.accounts.get("player1");
    }

    @Test
    public void feedbackWithTwoPicturesReachesTheServiceWithTheirAddresses() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("意见反馈", text(page, "mixsdk_tv_title"));
        // Position 2 in the drop-down is the type whose name is expected to appear in the problem
        // field.
        chooseType(2);
        assertEquals("充值问题", text(page, "mixsdk_problem_text"));
        fill("充值了六元但是元宝一直没有到账", "player1@example.com");
        // The counter shows the description's length out of 300; the description typed here has 15
        // characters, hence "15/300".
        assertEquals("15/300", text(page, "mixsdk_edit_problem_num"));
        addPicture(0xFFFF0000);
        addPicture(0xFF00FF00);
        assertEquals("the add slot and two pictures", 3, pictures().getChildCount());

        send();
        Map<String, Object> sent = account().feedbacks.get(0);
        assertEquals("充值问题", sent.get("typeName"));
        assertEquals("充值了六元但是元宝一直没有到账", sent.get("content"));
        assertEquals(Arrays.asList("一区", "小明", "player1@example.com"), Arrays.asList(sent.get("server"), sent.get("role"), sent.get("email")));
        List<?> images = (List<?>) sent.get("images");
        assertEquals(2, images.size());
        for (Object image : images) {
            // Each image is a URL under the server's /files/ path, and stripping that prefix
            // leaves the key into server.files.
            String name = ((String) image).substring((host.server.url() + "/files/").length());
            // The first byte of a JPEG is 0xFF, so the PNG pictures must have been re-encoded
            // before they were uploaded.
            assertTrue("an uploaded JPEG", (host.server.files.get(name)[0] & 0xFF) == 0xFF);
        }
        assertEquals("感谢您的反馈，我们会尽快处理", ((TextView) SdkHost.view(SdkHost.shown(), "mixsdk_common_tv_message")).getText().toString());
        // Confirming the thanks dialog is what clears the form's fields, as the next two checks
        // show.
        SdkHost.click(SdkHost.shown(), "mixsdk_common_tv_right");
        assertEquals("", text(page, "mixsdk_edit_problem_view"));
        assertEquals("", text(page, "mixsdk_edit_email"));
        // Lets time pass before pages.top expects the service centre page back on top.
        Host.pass(400);
        pages.top(ServiceCenterFragment.class);
    }

    @Test
    public void shortDescriptionNoTypeOrBadEmailAreRefusedBeforeSending() {
        // The checks run in order: type, then description length, then email. Each tap is refused
        // at the first check that fails.
        click(page, "mixsdk_commit");
        assertEquals("(MixSDK)请选择问题类型", ShadowToast.getTextOfLatestToast());
        chooseType(0);
        // Once trimmed, this text is eight characters long, so it falls under the ten-character
        // minimum even though the spaces pad it out.
        fill("  登录不了  游戏  ", "player1@example.com");
        click(page, "mixsdk_commit");
        assertEquals("ten characters or fewer once trimmed", "(MixSDK)请填写10字以上的问题描述", ShadowToast.getTextOfLatestToast());
        // An address with no dot after the @ is refused.
        fill("登录时一直提示网络错误进不去", "player1@example");
        click(page, "mixsdk_commit");
        assertEquals("(MixSDK)请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        // None of the three refusals sent a FEEDBACK request to the server.
        assertNull(host.server.last("FEEDBACK"));
    }

    @Test
    public void aRetryAfterARefusedSendSendsOnlyThePicturesOfThatTry() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseType(1);
        fill("打开背包的时候游戏会闪退", "player1@example.com");
        addPicture(0xFF0000FF);
        // An accessExpires of 0 makes the picture upload fail, so sending stops before any
        // FEEDBACK request.
        account().accessExpires = 0;
        send();
        assertTrue("the upload with the expired token failed, so nothing was sent",
                host.server.last("FEEDBACK") == null && ShadowToast.getTextOfLatestToast().contains("图片上传失败"));
        // Restoring an expiry far in the future lets the retry's upload succeed.
        account().accessExpires = Long.MAX_VALUE;
        send();
        // Exactly one image address is sent, so the failed try left no extra picture queued for
        // the retry.
        assertEquals("the retry sends this try's one picture", 1, host.server.last("FEEDBACK").param("images").split(",").length);
        assertEquals(1, account().feedbacks.size());
    }

    @Test
    public void atMostFivePicturesAndARemovedOneIsNotSent() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 5; i++) {
            // Each loop adds a different colour, so each picture gets its own file.
            addPicture(0xFF000000 + 40 * i);
        }
        assertEquals(5, pictures().getChildCount());
        for (int i = 0; i < 5; i++) {
            // With five pictures every child shows its close button, which means no add slot is
            // left.
            assertEquals("no add slot beside five pictures", View.VISIBLE, pictures().getChildAt(i).findViewById(id("mixsdk_close_bitmap")).getVisibility());
        }
        // Removing the third picture brings the add slot back as child 0, and only four pictures
        // are sent.
        pictures().getChildAt(2).findViewById(id("mixsdk_close_bitmap")).performClick();
        assertEquals("the add slot is back", View.GONE, pictures().getChildAt(0).findViewById(id("mixsdk_close_bitmap")).getVisibility());
        chooseType(5);
        fill("想给游戏提一点界面上的建议", "player1@example.com");
        send();
        assertEquals(4, ((List<?>) account().feedbacks.get(0).get("images")).size());
    }

    @Test
    public void recordsListTheSentFeedbackNewestFirstWithTheReply() {
        // Records are added oldest first and are expected to be listed in reverse, with the last
        // one added on top.
        account().feedbacks.add(record("登录问题", "昨天登录时一直提示密码错误", "已为您重置密码"));
        account().feedbacks.add(record("充值问题", "充值了六元但是元宝一直没有到账", null));
        click(page, "mixsdk_tv_right");
        RecordFragment records = pages.top(RecordFragment.class);
        ListView list = (ListView) view(records, "mixsdk_lv_listview");
        Host.await(() -> list.getAdapter().getCount() > 0);
        // populateItems has the ListView create its child rows so that getChildAt can reach them.
        shadowOf(list).populateItems();
        assertEquals("反馈记录", text(records, "mixsdk_tv_title"));
        ViewGroup newest = (ViewGroup) list.getChildAt(0);
        ViewGroup older = (ViewGroup) list.getChildAt(1);
        assertEquals("充值问题", rowText(newest, "mixsdk_tv_row_title"));
        // A record with a null reply shows the waiting text, while one with a reply shows it after
        // the reply prefix.
        assertEquals("等待客服回复", rowText(newest, "mixsdk_tv_row_extra"));
        assertEquals("登录问题", rowText(older, "mixsdk_tv_row_title"));
        assertEquals("客服回复：已为您重置密码", rowText(older, "mixsdk_tv_row_extra"));
    }

    private String rowText(ViewGroup row, String idName) {
        return ((TextView) row.findViewById(id(idName))).getText().toString();
    }

    private static Map<String, Object> record(String typeName, String content, String reply) {
        // Builds a record with the fields the records list reads: type name, content, creation
        // time, and a reply that may be null.
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("typeName", typeName);
        record.put("content", content);
        record.put("createTime", "2026-01-02 10:00:00");
        record.put("reply", reply);
        return record;
    }
}
