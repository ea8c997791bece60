/*
 * Screen with no layout of its own that chains the system camera and the crop screen and returns
 * one result to its caller. onCreate checks that a camera app exists, picks a timestamped file in
 * app picture storage and starts the capture with a content uri. onActivityResult moves on to the
 * crop screen when a non-empty photo arrives, and otherwise ends the screen.
 */
package com.taltevia.photoalbum_camera.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.taltevia.photoalbum_camera.common.StatisticsParams;
import com.taltevia.photoalbum_camera.crop.ImageCrop$PortPluginActivity;
import com.taltevia.photoalbum_camera.provider.PACFileProvider;

import java.io.File;

/**
 * 拍照：让系统相机把照片写进本应用的 Pictures 目录（经 PACFileProvider 给出 content uri），再交给裁剪界面。
 * The crop answers RESULT_CODE_FROM_CROP (2001) with the cropped path; this screen hands that path on
 * to its caller with RESULT_CODE_FROM_CAMERA (2000) under EXTRA_RESULT_ITEMS. No camera, a cancelled
 * shot or a cancelled crop gives RESULT_CANCELED.
 */
public class Camera2$PortPluginActivity extends Activity {

    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can take the picture, the screen ends at once with a cancel result.
        if (capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有找到相机", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // External app storage can be unavailable, so a Pictures folder in internal storage is
        // used in its place.
        if (folder == null) {
            folder = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        folder.mkdirs();
        // Example: a shot taken at 123456 ms is named IMG_123456.jpg, so each capture gets its own
        // file.
        mPhotoFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority is the one the manifest gives PACFileProvider.
        Uri uri = PACFileProvider.getUriForFile(this, getPackageName() + ".photoalbum_camera.fileprovider", mPhotoFile);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Both grants let the camera app write the photo through the uri and read it back.
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(capture, StatisticsParams.REQUEST_CODE_TO_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A zero-length file means nothing was written even though the camera reported success;
        // that case falls through to a cancel.
        if (requestCode == StatisticsParams.REQUEST_CODE_TO_CAMERA && resultCode == Activity.RESULT_OK
                && mPhotoFile.length() > 0) {
            Intent crop = new Intent(this, ImageCrop$PortPluginActivity.class);
            crop.putExtra("imagePhoto", mPhotoFile.getAbsolutePath());
            startActivityForResult(crop, StatisticsParams.REQUEST_CODE_TO_CROP);
            return;
        }
        // Only the crop screen's own result code with data passes the path on; the result intent
        // is rebuilt, so only that one extra leaves this screen.
        if (requestCode == StatisticsParams.REQUEST_CODE_TO_CROP && resultCode == StatisticsParams.RESULT_CODE_FROM_CROP
                && data != null) {
            Intent result = new Intent();
            result.putExtra(StatisticsParams.EXTRA_RESULT_ITEMS, data.getStringExtra(StatisticsParams.EXTRA_RESULT_ITEMS));
            setResult(StatisticsParams.RESULT_CODE_FROM_CAMERA, result);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        // Every path except the move to the crop screen finishes here, so the caller gets exactly
        // one result.
        finish();
    }
}
