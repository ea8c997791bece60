/*
 * Scans the device's images on background threads and hands the results back through a Handler.
 * getImages queries MediaStore newest first, groups the images by parent folder into
 * ImageFloderDir entries held in mImageFloderDirs, and records a largest and a secondary folder
 * for getMaxImgDir. loadImgList turns one folder's file names into ImageFileInfo entries. Each
 * thread checks a SwitchConfig flag, set true just before the thread starts, and sends message 1
 * only if that flag is still true at the end. revitionImageSize decodes downsampled thumbnails for
 * other classes.
 */
package com.taltevia.photoalbum_camera.photoalbum.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pudding.resloader.ReflectResource;
import com.taltevia.photoalbum_camera.common.SwitchConfig;
import com.taltevia.photoalbum_camera.manager.MyActivityManager;
import com.taltevia.photoalbum_camera.photoalbum.PhotoAlbum$PortPluginActivity;
import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFileInfo;
import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFloderDir;
import com.taltevia.photoalbum_camera.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoAlbumPresense {
    /**
     * Folder entries built by getImages on the loader thread; getImageFloderDirs returns this same
     * list, not a copy.
     */
    private List<ImageFloderDir> mImageFloderDirs;
    /**
     * Folder paths met during one scan, used to skip images whose folder is already recorded;
     * cleared at the start and at the end of getImages.
     */
    private List<String> mDirPaths;
    private int mPicsSize;
    private File mMaxImgDir, mSecondImgDir;
    /**
     * Assigned only when revitionImageSize needs the placeholder drawable, looked up in
     * MyActivityManager under the PhotoAlbum$PortPluginActivity class name.
     */
    private static Activity activity;

    private Thread mThreadLoadPath;//加载目录线程
    private Thread mThreadLoadBitmap;//加载图片线程

    public PhotoAlbumPresense() {
        mImageFloderDirs = new ArrayList<>();
        mDirPaths = new ArrayList<>();
        mPicsSize = 0;
    }

    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes in two passes: the bounds pass only fills outWidth and outHeight. The sample
        // factor is the smaller of the two size ratios, at least 1, so neither side drops below
        // the target; for 4000x3000 into 100x100 that is min(40, 30) = 30. extractThumbnail then
        // center-crops to exactly width x height and recycles the decoded input.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = beWidth >= beHeight ? beHeight : beWidth;
        options.inSampleSize = (be > 0) ? be : 1;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Finds the smallest shift i at which both sides fit within width x hight and decodes with
     * inSampleSize 2^i. For 4000x3000 into 100x100, i=5 still leaves 125 wide and i=6 gives 62x46,
     * so the sample size is 64. A missing file throws when the first stream opens and null is
     * returned; a file that opens but does not decode leaves the bounds at -1, so i=0, the decode
     * yields null, and the damaged-image drawable is returned.
     */
    public static Bitmap revitionImageSize(String path, int width, int hight) {
        Bitmap bmp = null;
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass consumes the stream, so it is closed here and a fresh stream is
            // opened for the real decode.
            in.close();
            int i = 0;
            while (true) {
                if ((options.outWidth >> i <= width) && (options.outHeight >> i <= hight)) {
                    in = new BufferedInputStream(
                            new FileInputStream(new File(path)));
                    options.inSampleSize = (int) Math.pow(2.0, i);
                    options.inJustDecodeBounds = false;
                    bmp = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    break;
                }
                i += 1;
            }
            if (bmp != null) {
                return bmp;
            }
        } catch (Exception e) {
            return bmp;
        }
        // 解码失败时显示损坏图片占位图
        activity = MyActivityManager.getInstance().getActivity(PhotoAlbum$PortPluginActivity.class.getName());
        bmp = BitmapFactory.decodeResource(activity.getResources(), ReflectResource.getInstance(activity).getDrawableId("mixsdk_ic_img_damage"));
        return bmp;
    }

    /**
     * 获取图片类型
     */
    public FilenameFilter getFileterImage() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The suffix test is case-sensitive, so a name such as IMG.JPG is not counted.
                if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
                    return true;
                }
                return false;
            }
        };
    }

    public List<ImageFloderDir> getImageFloderDirs() {
        return mImageFloderDirs;
    }

    /**
     * Counter used only in the log line; it is not reset between getImages calls.
     */
    int position = 0;

    public void getImages(final Activity activity, final Handler handler) {
        if (mDirPaths.size() > 0) mDirPaths.clear();
        mThreadLoadPath = new Thread(new Runnable() {
            @Override
            public void run() {
                final Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                final ContentResolver mContentResolver = activity.getContentResolver();
                // Rows are ordered by DATE_TAKEN descending, so the first row met for each folder
                // is its newest image, and that path becomes the folder's cover.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png", "image/jpg"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                while (mCursor.moveToNext()) {
                    // 加载被关闭时跳过剩余记录
                    if (!SwitchConfig.mThreadLoadPathBoo) continue;
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    LogUtil.e(PhotoAlbumPresense.class,"-----mCursor.moveToNext----->path" + position + "=" +path);
                    position++;
                    final File parentFile = new File(path).getParentFile();
                    if (parentFile == null) continue;
                    final String dirPath = parentFile.getAbsolutePath();
                    final String name = parentFile.getName();
                    // Only the first row per folder is processed; later rows from the same folder
                    // are skipped here.
                    if (mDirPaths.contains(dirPath)) continue;
                    mDirPaths.add(dirPath);
                    final ImageFloderDir floderDir = new ImageFloderDir();
                    floderDir.setFirstImagePath(path);//第一张图片路径
                    floderDir.setDir(dirPath);//当前的目录路径
                    floderDir.setName(name);//文件夹名称
                    getPermission(activity);
                    List<String> strings = null;
                    try {
                        if(parentFile.exists()){
                            // The count comes from listing the folder with the extension filter,
                            // not from the MediaStore rows, so it includes matching files the
                            // query did not return.
                            String[] list = parentFile.list(getFileterImage());
                            if (list == null) parentFile.listFiles(getFileterImage());
                            strings = Arrays.asList(list);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A folder that is missing or could not be listed is left out of
                    // mImageFloderDirs but stays in mDirPaths, so it is not retried during this
                    // scan.
                    if (strings == null) continue;
                    int length = strings.size();
                    floderDir.setCount(length);
                    mImageFloderDirs.add(floderDir);
                    // Example: folders with counts 5, 12, 3 in query order make the 12-image
                    // folder mMaxImgDir and the 3-image folder mSecondImgDir, because the second
                    // field holds the latest folder whose count did not set a new maximum.
                    if (length > mPicsSize) {
                        mPicsSize = length;
                        mMaxImgDir = parentFile;
                        continue;
                    }
                    mSecondImgDir = parentFile;
                }
                mCursor.close();
                mDirPaths.clear();
                // If the switch was turned off during the scan, no message is sent and the handler
                // is never told about the partial results.
                if (SwitchConfig.mThreadLoadPathBoo) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
        // Set before start, so the new thread does not see a false value left by an earlier
        // cancel.
        SwitchConfig.mThreadLoadPathBoo = true;
        mThreadLoadPath.start();
    }

    /*优先返回次选目录，否则返回图片最多的文件夹*/
    public File getMaxImgDir() {
        return mSecondImgDir != null ? mSecondImgDir : mMaxImgDir;
    }

    /*获取内存读写权限*/
    void getPermission(Activity activity) {
        int readCheck = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeCheck = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions are requested together, with request code 124, whenever either one is
        // missing; the answer is delivered to the activity's permission-result callback.
        if (readCheck != PackageManager.PERMISSION_GRANTED || writeCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions
                    (
                            activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            124
                    );
        }
    }

    public Thread getThreadLoadBitmap() {
        return mThreadLoadBitmap;
    }

    public Thread getThreadLoadPath() {
        return mThreadLoadPath;
    }

    /**
     * No bitmaps are decoded here. Each entry carries only the path built as parentDirName + "/" +
     * name, so mImgList must hold bare file names.
     */
    public void loadImgList(final List<String> mImgList, final List<ImageFileInfo> mBitmapList, final String parentDirName, final Handler handler) {
        SwitchConfig.mCanLoadImage =  true;
        mThreadLoadBitmap = new Thread(new Runnable() {
            @Override
            public void run() {
                if ((mBitmapList != null)) {
                    mBitmapList.clear();
                    System.gc();
                }
                for (int i = 0; i < mImgList.size(); i++) {
                    // 加载被关闭时跳过剩余图片
                    if (!SwitchConfig.mThreadLoadBitmapBoo) {
                        continue;
                    }
                    String imgPath = parentDirName + "/" + mImgList.get(i);
                    ImageFileInfo imageFileInfo = new ImageFileInfo();
                    imageFileInfo.setImgPath(imgPath);
                    mBitmapList.add(imageFileInfo);
                }
                if (SwitchConfig.mThreadLoadBitmapBoo) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
        SwitchConfig.mThreadLoadBitmapBoo = true;
        mThreadLoadBitmap.start();
    }
}
