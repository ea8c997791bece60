/*
 * Drives the personal info page reached from the personal page's head. It checks how stored
 * profile fields are shown, and how typed and picked values are validated and sent in an
 * UPDATE_USER_INFO request. It also checks how an avatar from the album or the camera reaches the
 * test server's file store. setUp seeds four profile fields, and every test opens the page through
 * editPage. The avatar tests chain the photo activities by hand: a shadow records each screen
 * started for a result, the test builds that activity and acts on it, and answer hands the result
 * back. The remaining tests exercise the image loader, album thumbnails and ImageUploadTask
 * directly.
 */
package com.norlatro.layout.profile.edit;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.task.ImageUploadTask;
import com.taltevia.photoalbum_camera.camera.Camera2$PortPluginActivity;
import com.taltevia.photoalbum_camera.common.SwitchConfig;
import com.taltevia.photoalbum_camera.crop.ImageCrop$PortPluginActivity;
import com.taltevia.photoalbum_camera.photoalbum.PhotoAlbum$PortPluginActivity;
import com.taltevia.photoalbum_camera.photoalbum.util.ImageLoader;
import com.taltevia.photoalbum_camera.photoalbum.util.PhotoAlbumPresense;
import com.taltevia.photoalbum_camera.photoalbum.view.widget.ListImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import platform.Account;
import platform.Host;
import testsupport.PanelPages;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PanelPages.click;
import static testsupport.PanelPages.spin;
import static testsupport.PanelPages.text;
import static testsupport.PanelPages.type;
import static testsupport.PanelPages.view;

/** The personal info page from the personal page's head: the fields, the pickers, the avatar by album or camera. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoEditTest {

    private SdkHost host;
    private Account account;
    /**
     * Set by editPage; it is the personal page's fragment stack, used after a commit to find the
     * page on top.
     */
    private PanelPages pages;
    /**
     * The panel activity hosting the pages, set by editPage; the photo screens are started for a
     * result from it.
     */
    private Float$TransPluginActivity panel;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
        account = host.server.addAccount("player1", "secret1", null);
        account.profile.put("nikeName", "老玩家");
        account.profile.put("birthday", "1990-02-03");
        host.loggedInWithBall("player1", "secret1");
        // The email and address are seeded only after the login, yet the edit page shows them, so
        // the page reads them when it opens.
        account.profile.put("email", "player@example.com");
        account.profile.put("address", "北京市-北京市-东城区");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** The personal page, then its head: the info page once its other info has come. */
    private PersonalInfoEditFragment editPage() {
        // Reuses the personal page helper, so the head is clicked only after USER_INFO has been
        // answered.
        pages = PersonalCenterTest.personal(host);
        panel = (Float$TransPluginActivity) pages.tab().getActivity();
        click(pages.top(PersonalCenterFragment.class), "mixsdk_rlay_head_body");
        PersonalInfoEditFragment edit = pages.top(PersonalInfoEditFragment.class);
        // The empty placeholder hides once the edit page's own request has been answered.
        Host.await(() -> view(edit, "mixsdk_empty_layout").getVisibility() == View.GONE);
        return edit;
    }

    @Test
    public void savesTheTypedAndPickedInfo() {
        PersonalInfoEditFragment edit = editPage();
        // The stored email is shown masked, with only the first and last letters of the local part
        // left, here p****r.
        assertEquals("p****r@example.com", text(edit, "mixsdk_et_email"));
        assertEquals("北京市-北京市-东城区", text(edit, "mixsdk_tv_address"));

        type(edit, "mixsdk_et_nickname", "新昵称");
        type(edit, "mixsdk_et_email", "new.mail@example.com");
        click(edit, "mixsdk_rlay_item_birthday");
        Dialog picker = SdkHost.shown();
        // The year wheel starts at 1950, so index 1995 - 1950 = 45 is 1995. Month and day indices
        // are zero-based, so 5 and 14 give June and the 15th.
        spin(picker, "mixsdk_year", 1995 - 1950);
        spin(picker, "mixsdk_month", 5);
        spin(picker, "mixsdk_day", 14);
        SdkHost.click(picker, "mixsdk_id_btn_confirm");
        assertEquals("1995-06-15", text(edit, "mixsdk_tv_birthday"));
        // the provinces load from the asset meanwhile; until then the picker asks to wait
        Host.await(() -> {
            click(edit, "mixsdk_rlay_item_address");
            // Comparing against the birthday picker tells the address dialog apart from the last
            // dialog that was shown.
            return SdkHost.shown() != null && SdkHost.shown() != picker;
        });
        Dialog address = SdkHost.shown();
        // Indices 10, 1 and 2 into the province, city and district lists select 浙江省-宁波市-北仑区, as
        // asserted below.
        spin(address, "mixsdk_options1", 10);
        spin(address, "mixsdk_options2", 1);
        spin(address, "mixsdk_options3", 2);
        SdkHost.click(address, "mixsdk_id_btn_confirm");
        assertEquals("浙江省-宁波市-北仑区", text(edit, "mixsdk_tv_address"));

        // The commit saves, toasts success and returns to the personal page, whose nickname
        // updates once that page has the new data.
        click(edit, "mixsdk_btn_commit");
        PersonalCenterFragment page = pages.top(PersonalCenterFragment.class);
        assertEquals("(MIXSDK)保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新昵称", account.profile.get("nikeName"));
        assertEquals("new.mail@example.com", account.profile.get("email"));
        assertEquals("1995-06-15", account.profile.get("birthday"));
        assertEquals("浙江省-宁波市-北仑区", account.profile.get("address"));
        Host.await(() -> "新昵称".equals(text(page, "mixsdk_tv_nick_name")));
    }

    @Test
    public void startsFromTheStoredProfileAndSavesItUnchanged() {
        PersonalInfoEditFragment edit = editPage();
        assertEquals("老玩家", text(edit, "mixsdk_et_nickname"));
        assertEquals("1990-02-03", text(edit, "mixsdk_tv_birthday"));

        // Even with no edits, a commit still sends the stored nickname in UPDATE_USER_INFO.
        click(edit, "mixsdk_btn_commit");
        Host.await(() -> host.server.last("UPDATE_USER_INFO") != null);
        assertEquals("老玩家", host.server.last("UPDATE_USER_INFO").param("nickname"));
        assertEquals("老玩家", account.profile.get("nikeName"));
    }

    @Test
    public void aBadEmailIsRefusedAndTheMaskedOneKept() {
        PersonalInfoEditFragment edit = editPage();
        // A value that is not in mail form is refused on the page: a toast is shown and no request
        // is sent.
        type(edit, "mixsdk_et_email", "not-an-email");
        click(edit, "mixsdk_btn_commit");
        assertEquals("(MIXSDK)请输入正确的邮箱！", ShadowToast.getTextOfLatestToast());
        assertNull(host.server.last("UPDATE_USER_INFO"));

        // the stored address, still shown masked, goes unsent with a new nickname
        type(edit, "mixsdk_et_email", "p****r@example.com");
        type(edit, "mixsdk_et_nickname", "小红");
        click(edit, "mixsdk_btn_commit");
        // Waits on the server's copy, because the commit's request completes asynchronously.
        Host.await(() -> "小红".equals(account.profile.get("nikeName")));
        // The request carries no email parameter at all.
        assertNull(host.server.last("UPDATE_USER_INFO").param("email"));
        assertEquals("player@example.com", account.profile.get("email"));
    }

    @Test
    public void theBirthdayPickerReachesJanuary1950() {
        PersonalInfoEditFragment edit = editPage();
        click(edit, "mixsdk_rlay_item_birthday");
        Dialog picker = SdkHost.shown();
        // Index 0 on all three wheels is the earliest date the picker offers.
        spin(picker, "mixsdk_year", 0);
        spin(picker, "mixsdk_month", 0);
        spin(picker, "mixsdk_day", 0);
        SdkHost.click(picker, "mixsdk_id_btn_confirm");
        assertEquals("1950-01-01", text(edit, "mixsdk_tv_birthday"));
    }

    /** The device's pictures, as its media store lists them. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Path of the single picture that every query returns; set before the provider is
         * registered.
         */
        static String picture;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query, whatever its projection or selection, with one row holding only
            // the DATA column, so the album sees exactly one picture.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * The album never writes to the store; these methods return null or zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a solid-colour JPEG at quality 95 and closes the stream, so readers see a complete
     * file. The colour lets tests recognise the picture after scaling and cropping.
     */
    private static void writePicture(FileOutputStream out, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** Picks camera or album in the photo dialog; returns what the page started. */
    private ShadowActivity.IntentForResult choose(PersonalInfoEditFragment edit, String choice) {
        // Granted up front so no permission request comes between the click and the start of the
        // chosen screen.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit, "mixsdk_rlay_item_head");
        SdkHost.click(SdkHost.shown(), choice);
        return started(panel);
    }

    /** The next screen started for a result (the plain starts before it passed over). */
    private static ShadowActivity.IntentForResult started(Activity starter) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(starter).getNextStartedActivityForResult();
        } while (next != null && next.requestCode < 0);
        return next;
    }

    /** The screen's result handed back to the activity that started it. */
    private static void answer(Activity starter, ShadowActivity.IntentForResult started, Activity screen) {
        // Delivers the screen's own result code and intent under the original request, as the
        // system would when the screen finishes.
        shadowOf(starter).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.await(() -> true);
    }

    private static boolean isRed(int color) {
        // The thresholds leave room for JPEG loss: pure red saved at quality 95 still reads red
        // above 200, with green and blue under 60.
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    private static int colorAt(Bitmap bitmap) {
        // Samples the centre pixel, which stays inside the solid fill after cropping and scaling.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void anAlbumPictureBecomesTheAvatarTheServerKeeps() throws Exception {
        File gallery = new File(host.app.getExternalFilesDir(null), "DCIM/Camera");
        gallery.mkdirs();
        File picture = new File(gallery, "IMG_0001.jpg");
        writePicture(new FileOutputStream(picture), 160, 120, Color.RED);
        // The provider hands out a real file path, so the album can decode it.
        MediaStoreProvider.picture = picture.getPath();
        // Registers the provider under the media authority so the album's media-store query
        // reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PersonalInfoEditFragment edit = editPage();

        ShadowActivity.IntentForResult started = choose(edit, "mixsdk_select_photo_tv_album");
        // The album is built from the intent the page started, as the system would launch it.
        PhotoAlbum$PortPluginActivity album = Robolectric.buildActivity(PhotoAlbum$PortPluginActivity.class, started.intent).setup().get();
        RecyclerView grid = (RecyclerView) SdkHost.view(album, "mixsdk_rv_album");
        Host.await(() -> grid.getChildCount() > 0);
        // The first item image is the one picture the provider lists.
        SdkHost.view(album, "mixsdk_imageview_item").performClick();
        answer(panel, started, album);
        // The page uploads the picked picture before the commit. The wait ends when the server
        // holds a file and the page has hidden its loading layout.
        Host.await(() -> !host.server.files.isEmpty() && view(edit, "mixsdk_empty_layout").getVisibility() == View.GONE);

        click(edit, "mixsdk_btn_commit");
        PersonalCenterFragment page = pages.top(PersonalCenterFragment.class);
        String avatar = account.profile.get("avatarPicture");
        // The saved avatar is a URL under the server's /files/ path, and the rest of it is the key
        // into the server's file map.
        byte[] stored = host.server.files.get(avatar.substring((host.server.url() + "/files/").length()));
        assertTrue(isRed(colorAt(BitmapFactory.decodeByteArray(stored, 0, stored.length))));
        ImageView head = (ImageView) view(page, "mixsdk_iv_head");
        // The personal page loads its head image asynchronously, so the wait polls until a red
        // bitmap is set.
        Host.await(() -> head.getDrawable() instanceof BitmapDrawable && isRed(colorAt(((BitmapDrawable) head.getDrawable()).getBitmap())));
    }

    @Test
    public void anAlbumThumbnailLeavesItsPictureClosed() throws Exception {
        File picture = new File(host.app.getExternalFilesDir(null), "IMG_0002.jpg");
        writePicture(new FileOutputStream(picture), 400, 300, Color.RED);
        // A 400x300 picture scaled to fit 200x200 comes out 200 wide.
        assertEquals(200, PhotoAlbumPresense.revitionImageSize(picture.getPath(), 200, 200).getWidth());
        // /proc/self/fd lists the process's open descriptors as links. Resolving each one and
        // comparing it with the picture's canonical path finds any that were left open.
        for (File open : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(picture.getCanonicalPath(), open.getCanonicalPath());
        }
    }

    @Test
    public void theAlbumGridLoadsOnWhileARowIsAddedDuringTheLoad() throws Exception {
        ImageLoader loader = new ImageLoader();
        loader.setLoadingView(new RelativeLayout(host.app));
        // Paused so that all thirty views register before any decoding begins.
        loader.pause();
        for (int i = 0; i < 30; i++) {
            File picture = new File(host.app.getExternalFilesDir(null), "IMG_1" + i + ".jpg");
            writePicture(new FileOutputStream(picture), 640, 480, Color.RED);
            // Each view is paired with its picture path, which gives the loader a backlog of
            // thirty decodes.
            loader.addView(new ListImageView(host.app), picture.getPath());
        }
        loader.resume();
        // Once one bitmap is cached, decoding is under way when the next row is added.
        Host.await(() -> !loader.getBitmapHashMap().isEmpty());
        // the list scrolls on: a new row registers while the rows above are still decoding
        loader.addView(new ListImageView(host.app), "IMG_2.jpg");
        Host.await(() -> loader.getBitmapHashMap().size() == 30);
        // Leaves the static SwitchConfig.mCanLoadImage true after the test, since it outlives this
        // loader.
        SwitchConfig.mCanLoadImage = true;
    }

    @Test
    public void aCameraShotIsCroppedTo700AndUploaded() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        // A stub activity that answers ACTION_IMAGE_CAPTURE in the default category, so the camera
        // screen finds an app to start.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        PersonalInfoEditFragment edit = editPage();
        ShadowActivity.IntentForResult started = choose(edit, "mixsdk_select_photo_tv_camera");
        Camera2$PortPluginActivity shooting = Robolectric.buildActivity(Camera2$PortPluginActivity.class, started.intent).setup().get();
        // The camera screen starts the capture intent for a result; its output extra names where
        // the photo must be written.
        ShadowActivity.IntentForResult shot = started(shooting);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo where the content uri of the page's file provider points
        assertEquals("/pac_pictures/", output.getPath().substring(0, output.getPath().lastIndexOf('/') + 1));
        // Written under the app's external Pictures directory, using the uri's last path segment
        // as the file name.
        File photo = new File(host.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        writePicture(new FileOutputStream(photo), 800, 600, Color.BLUE);
        // Reports the capture as done with an empty intent, so the photo can only come from the
        // output file.
        shadowOf(shooting).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        // Next, the camera screen starts the crop screen for a result.
        ShadowActivity.IntentForResult cropping = started(shooting);
        ImageCrop$PortPluginActivity crop = Robolectric.buildActivity(ImageCrop$PortPluginActivity.class, cropping.intent).setup().get();
        SdkHost.view(crop, "mixsdk_btn_ok").performClick();
        // The OK click makes the crop result and finishes the crop screen; the wait covers any
        // work it does first.
        Host.await(crop::isFinishing);
        // Results travel back innermost first: from the crop screen to the camera screen, then
        // from the camera screen to the panel, which triggers the upload.
        answer(shooting, cropping, crop);
        answer(panel, started, shooting);
        Host.await(() -> !host.server.files.isEmpty());

        byte[] uploaded = host.server.files.values().iterator().next();
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // An 800x600 shot comes back as a 700x700 square, so the crop both squares the picture and
        // scales it.
        assertTrue(avatar.getWidth() + "x" + avatar.getHeight(), avatar.getWidth() == 700 && avatar.getHeight() == 700);
        assertTrue(Color.blue(colorAt(avatar)) > 200);
    }

    @Test
    public void anImageUploadTaskStartedWithNoArgumentsUploads() {
        List<Object> answers = new ArrayList<>();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Calls the task directly with execute() and no arguments; the callback records each
        // result code.
        new ImageUploadTask(host.app, picture, (code, data) -> answers.add(code)).execute();
        Host.await(() -> !answers.isEmpty());

        // A successful upload reports code 1, and the server then holds one file.
        assertEquals("[1]", answers.toString());
        assertEquals(1, host.server.files.size());
        // With accessExpires at 0, the server refuses the next upload, and the callback then
        // reports 2.
        account.accessExpires = 0;
        new ImageUploadTask(host.app, picture, (code, data) -> answers.add(code)).execute();
        Host.await(() -> answers.size() == 2);
        assertEquals("an upload the server refused is a failure", "[1, 2]", answers.toString());
    }
}
