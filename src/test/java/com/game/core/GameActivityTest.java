/*
 * Drives GameActivity under Robolectric. Each test builds and sets up the activity, then feeds it
 * system input: a battery broadcast, a signal strength, permission results or activity results. It
 * then checks what the activity reads, writes or starts. The picture tests follow a two-step path:
 * GameActivity first obtains its permissions, then starts WebcamActivity with an "action" extra,
 * and that activity picks or captures an image and writes it scaled to the requested size. A test
 * that grants permissions before the call sees no permission request, while one that grants later
 * must also call onRequestPermissionsResult itself.
 */
package com.game.core;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setup() takes the activity through create, start and resume, so it is fully running before a
     * test sends it input.
     */
    private GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Granting on the shadow application only changes what permission checks report and sends no
     * result callback, so tests call onRequestPermissionsResult themselves where the activity is
     * waiting on one.
     */
    private void grant(String... permissions) {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        app.grantPermissions(permissions);
    }

    @Test
    public void startReadsBatteryAndSignal() throws Exception {
        GameActivity activity = start();
        // The sticky broadcast reports level 42 of scale 100, which is expected to read back as
        // 42; idling the main looper lets the queued delivery run before the static getter is
        // read.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, GameActivity.getBatteryLevel());

        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(TelephonyManager.class));
        // A GSM cell strength with an RSSI of -73 is pushed through the shadow telephony manager,
        // and the activity is expected to report 20 for it once the main looper has been idled.
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, GameActivity.getSignalStrength());
    }

    @Test
    public void manifestValues() {
        GameActivity activity = start();
        assertEquals("Game", activity.getApplicationName());
        assertEquals("doudouxiong", activity.getMetaVal("game_channel"));
        assertNull(activity.getMetaVal("missing"));
        assertNotNull(activity.getWifiManager());
    }

    @Test
    public void openWebCamPicksFromGalleryAfterPermission() throws Exception {
        GameActivity activity = start();
        File out = folder.newFolder("pics");
        // Mode 2 asks for a gallery pick at size 32, written to pics/pick.png. With the
        // permissions not yet granted, the only activity started is the system permission request,
        // and nothing else follows until the result arrives.
        activity.openWebCam(out.getPath(), 2, 32, "pick.png");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(654, request.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both grant results are 0, which is PackageManager.PERMISSION_GRANTED, and they come
        // under the request code the activity used.
        activity.onRequestPermissionsResult(654, request.requestedPermissions, new int[]{0, 0});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("OpenPhotoGallery", started.getStringExtra("action"));

        File source = picture(64, 48);
        Uri uri = Uri.fromFile(source);
        // The intent GameActivity started is replayed into a real WebcamActivity, which at once
        // starts ACTION_PICK for a result.
        WebcamActivity webcam = Robolectric.buildActivity(WebcamActivity.class, started).setup().get();
        Intent pick = shadowOf(webcam).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(webcam).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));

        // The 64x48 source comes back 32x24: the longer side is brought to the requested 32 and
        // the other side keeps the ratio (48 * 32 / 64 = 24).
        Bitmap written = BitmapFactory.decodeFile(new File(out, "pick.png").getPath());
        assertEquals(32, written.getWidth());
        assertEquals(24, written.getHeight());
        assertTrue(webcam.isFinishing());
    }

    @Test
    public void openWebCamTakesPhoto() throws Exception {
        // Granting before the call lets openWebCam start WebcamActivity straight away, with no
        // permission round trip; mode 1 selects taking a photo.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        GameActivity activity = start();
        File out = folder.newFolder("cam");
        activity.openWebCam(out.getPath(), 1, 10, "shot.jpg");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("TakePhoto", started.getStringExtra("action"));
        WebcamActivity webcam = Robolectric.buildActivity(WebcamActivity.class, started).setup().get();
        Intent take = shadowOf(webcam).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        Bitmap photo = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        // The camera result carries its image in the "data" extra. The 20x40 photo has height as
        // its longer side, so size 10 gives a height of 10.
        shadowOf(webcam).receiveResult(take, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Bitmap written = BitmapFactory.decodeFile(new File(out, "shot.jpg").getPath());
        assertEquals(10, written.getHeight());
    }

    @Test
    public void saveToPhotoAsksStorageThenSaves() throws Exception {
        GameActivity activity = start();
        File source = picture(50, 50);
        // Saving at size 25 first asks for storage under its own request code, and no MediaStore
        // row is inserted until that result arrives.
        activity.saveToPhoto(source.getPath(), 25);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(789, request.requestCode);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        assertTrue(resolver.getInsertStatements().isEmpty());
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // The shadow resolver is expected to give the first inserted image row id 1, so an output
        // stream is registered on that URI ahead of time to capture the bytes written to the
        // album.
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        resolver.registerOutputStream(row, album);

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(789, request.requestedPermissions, new int[]{0});
        // The 50x50 picture is written 25 wide, and the first WebcamActivity log line names the
        // inserted row's URI.
        assertEquals(25, BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size()).getWidth());
        assertEquals("saveToPhoto: " + row, ShadowLog.getLogsForTag("WebcamActivity").get(0).msg);
    }

    @Test
    public void buglyStartsOnlyWithPhoneState() {
        GameActivity activity = start();
        // Without READ_PHONE_STATE the crash report setup stores no "activity" user data; after
        // the grant, calling it again stores the activity's name.
        activity.initBuglyConfig();
        assertNull(CrashReport.getUserData(activity.getApplicationContext(), "activity"));

        grant(Manifest.permission.READ_PHONE_STATE);
        activity.initBuglyConfig();
        assertEquals("GameActivity", CrashReport.getUserData(activity.getApplicationContext(), "activity"));
    }

    private File picture(int width, int height) throws Exception {
        // Writes a plain ARGB PNG of the given size into the temporary folder. The name carries
        // the size, so two different sizes never collide, but the same size twice would fail
        // because newFile refuses an existing name.
        File file = folder.newFile("src" + width + "x" + height + ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
