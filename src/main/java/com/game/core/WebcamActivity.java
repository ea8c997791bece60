/*
 * Runs one capture or pick and then closes. start packs the action, target path, file name and
 * size into extras. onCreate reads them and launches the camera or the gallery. onActivityResult
 * decodes the returned picture and writePicture scales and compresses it to the target file. The
 * activity finishes in every case. saveToPhoto is separate and static: it decodes a file and
 * inserts a scaled copy into MediaStore.
 */
package com.game.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The camera and gallery screen of the game: it takes a photo ("TakePhoto") or picks one from the
 * gallery ("OpenPhotoGallery"), scales it so that its longer side is resSize, and writes it to
 * filePath/fileName. saveToPhoto puts a picture into the phone's album.
 */
public class WebcamActivity extends Activity {

    private static final String TAG = "WebcamActivity";
    /**
     * The request codes tell onActivityResult whether the picture came as a camera bitmap or as a
     * content Uri.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;

    private String mFilePath;
    private String mFileName;
    private int mResSize;

    /**
     * Any action other than "TakePhoto" opens the gallery picker.
     */
    public static void start(Activity activity, String action, String filePath, String fileName, int resSize) {
        Intent intent = new Intent(activity, WebcamActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileName", fileName);
        intent.putExtra("resSize", resSize);
        activity.startActivity(intent);
    }

    /**
     * width is used as the size of the longer side, as in scale; 0 or less keeps the original
     * size. The file name becomes the album title.
     */
    public static void saveToPhoto(Context context, String path, int width) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.e(TAG, "saveToPhoto: no picture at " + path);
            return;
        }
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), scale(bitmap, width),
                new File(path).getName(), null);
        Log.d(TAG, "saveToPhoto: " + url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra("filePath");
        mFileName = intent.getStringExtra("fileName");
        // A missing resSize defaults to 0, which leaves the picture unscaled.
        mResSize = intent.getIntExtra("resSize", 0);
        if ("TakePhoto".equals(intent.getStringExtra("action"))) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
        } else {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result writes nothing but still reaches finish.
        if (resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap;
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    // Without EXTRA_OUTPUT the camera returns only a small thumbnail bitmap in the
                    // "data" extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else {
                    // The gallery returns a content Uri, which is read through the
                    // ContentResolver.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
                writePicture(bitmap);
            } catch (Exception e) {
                Log.e(TAG, "no picture: " + e);
            }
        }
        // The activity closes after every result, whether the write succeeded, failed or was
        // cancelled.
        finish();
    }

    private void writePicture(Bitmap bitmap) throws Exception {
        File file = new File(mFilePath, mFileName);
        // Creates any missing parent folders before the stream is opened.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Names ending in ".png", in any case, are saved as PNG; all others as JPEG. PNG ignores
        // the quality of 90.
        Bitmap.CompressFormat format = mFileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        scale(bitmap, mResSize).compress(format, 90, out);
        out.close();
        Log.d(TAG, "picture written to " + file);
    }

    private static Bitmap scale(Bitmap bitmap, int size) {
        // For example, a 400x300 picture with size 200 has longer side 400 and ratio 0.5, giving
        // 200x150. With size 1000 it is enlarged to 1000x750.
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (size <= 0 || longer == size) {
            return bitmap;
        }
        float ratio = (float) size / longer;
        // max(1, …) keeps each side at least one pixel: 1000x1 scaled to size 100 rounds the
        // height to 0, which becomes 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
