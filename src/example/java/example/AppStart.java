/*
 * Drives the game's launcher activity through one scripted session under Robolectric and prints
 * each value it observes. The steps run in a fixed order. First the activity is created and set
 * up. Then a battery broadcast and a telephony reading are delivered, and the main looper is idled
 * so their listeners run before the static getters are read. Permissions are granted before the
 * webcam flow and the photo save, which write a file and a content-resolver stream that are
 * decoded back to report picture sizes. Crash-reporting setup comes last, and one of its user-data
 * entries is read back.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.game.core.GameActivity;
import com.game.core.WebcamActivity;
import com.google.common.collect.Iterables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (the host) from its launcher, as a phone would, feeds it a
 * battery level, a picture picked from the gallery and a photo to save, and prints what it gave.
 * Run it with: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so whatever the
        // activity registers in those callbacks exists before the broadcast and signal reading
        // below are sent.
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("started: " + game.getApplication().getClass().getName() + " / " + game.getClass().getName());
        System.out.println("application name: " + game.getApplicationName());
        System.out.println("meta game_channel: " + game.getMetaVal("game_channel"));

        // A sticky broadcast stays with the application, so a receiver gets level 73 of scale 100
        // whether it registered before or after this call.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 73).putExtra("scale", 100));
        // The main looper is paused under Robolectric and holds the delivery until idled; reading
        // the level before this would show whatever value was held before the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("battery level after a broadcast of 73: " + GameActivity.getBatteryLevel());
        // The shadow reports the new signal strength to the listeners registered on this telephony
        // manager; the reading holds a single GSM cell with an RSSI of -73.
        shadowOf((TelephonyManager) game.getSystemService(TelephonyManager.class))
                .setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        // Idled again so that the signal listener has run before the getter below is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("signal strength after a GSM reading of -73 dBm: " + GameActivity.getSignalStrength());

        // The grants are made on the application's shadow, so the permission checks of every
        // activity created afterwards, WebcamActivity included, see them as held.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // The written picture is looked up in this folder under the file name passed to
        // openWebCam, so the two must stay in step.
        File dir = new File(game.getFilesDir(), "pictures");
        File picked = new File(game.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A blank 400x300 PNG serves as the gallery pick, so the printed size of the written file
        // shows whether the flow changed the picture's dimensions.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        game.openWebCam(dir.getPath(), 2, 200, "avatar.png");
        // Under Robolectric startActivity only records the intent, so the test builds
        // WebcamActivity itself from that intent and the activity sees the same extras.
        Intent webcamIntent = shadowOf(game).getNextStartedActivity();
        WebcamActivity webcam = Robolectric.buildActivity(WebcamActivity.class, webcamIntent).setup().get();
        // Takes the webcam activity's pending result request, whose action and MIME type are
        // printed.
        Intent pick = shadowOf(webcam).getNextStartedActivityForResult().intent;
        System.out.println("webcam asks: " + pick.getAction() + " " + pick.getType());
        // Answers with RESULT_OK and a file URI of the PNG written above. decodeFile below gives
        // null, and the size print throws, if nothing was written to avatar.png under dir.
        shadowOf(webcam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Bitmap written = BitmapFactory.decodeFile(new File(dir, "avatar.png").getPath());
        System.out.println("picked 400x300, written " + new File(dir, "avatar.png") + ": "
                + written.getWidth() + "x" + written.getHeight());

        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Bytes written through the resolver to row 1 of the external images collection land in
        // album, so a save through the media store can be decoded from memory.
        shadowOf(game.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), album);
        game.saveToPhoto(picked.getPath(), 100);
        // An empty buffer decodes to null, so the size print fails if nothing was saved; the last
        // log line under the WebcamActivity tag is printed with it.
        Bitmap saved = BitmapFactory.decodeByteArray(album.toByteArray(), 0, album.size());
        System.out.println("saved to the album: " + album.size() + " bytes, " + saved.getWidth() + "x"
                + saved.getHeight() + ", " + Iterables.getLast(ShadowLog.getLogsForTag("WebcamActivity")).msg);

        // Runs last. The print reads back the "activity" user-data entry from the crash-report
        // library for the application context.
        game.initBuglyConfig();
        System.out.println("crash reporting started: " + com.tencent.bugly.crashreport.CrashReport.getUserData(
                game.getApplicationContext(), "activity"));
    }
}
