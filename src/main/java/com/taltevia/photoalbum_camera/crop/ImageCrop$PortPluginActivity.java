/*
 * Lets the user crop a photo whose file path arrives in the "imagePhoto" intent extra. onCreate
 * inflates the layout by name through ReflectResource, and then initActivity finds the widgets
 * inside it, decodes the image scaled down to the screen size, rotates it and hands it to
 * CropImageView. The OK button asks the view to save into a cache folder, and the view reports
 * back through onBitmapSaveSuccess, which returns the file path to the caller. The activity
 * registers itself with MyActivityManager while it is alive and releases its bitmap on destroy.
 */
package com.taltevia.photoalbum_camera.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pudding.Constants;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;
import com.taltevia.photoalbum_camera.common.StatisticsParams;
import com.taltevia.photoalbum_camera.crop.widget.CropImageView;
import com.taltevia.photoalbum_camera.manager.MyActivityManager;
import com.taltevia.photoalbum_camera.util.BitmapUtil;

import java.io.File;

public class ImageCrop$PortPluginActivity extends Activity implements View.OnClickListener,
        CropImageView.OnBitmapSaveCompleteListener {

    ImageView btn_back;
    Button btn_ok;
    /** 原图 */
    private Bitmap mBitmap;
    /** 裁剪控件 */
    private CropImageView mCropImageView;
    /** 是否保存为长方形 默认false */
    private boolean mIsSaveRectangle = false;
    /** 输出高 */
    private int mOutputY = 700;
    /** 输出宽 */
    private int mOutputX = 700;
    /** 占位-高 */
    private int focusHeight = 800;
    /** 占位-宽 */
    private int focusWidth = 800;
    /** 我的contentView */
    private View mContentView;

    public ImageCrop$PortPluginActivity() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 计算所需的压缩比例
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return int
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // 原图的大小
        int width = options.outWidth;
        int height = options.outHeight;
        // Only the longer side is divided, using integer division. A 4000x3000 image on a
        // 1080x1920 screen passes the check because 3000 > 1920, then takes 4000 / 1080 = 3. A
        // 1000x3000 image gives 3000 / 1920 = 1, so it is not scaled down.
        int inSampleSize = 1;
        // 如果原图的宽 高 大于 指定的压缩宽 高比例 计算压缩比例
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = width / reqWidth;
            } else {
                inSampleSize = height / reqHeight;
            }
        }
        return inSampleSize;
    }

    /**
     * 获取裁剪图片的缓存目录
     *
     * @param context
     * @return
     */
    public File getCropCacheFolder(Context context) {
        String filePath;
        // On Android 10 and later the path is under the app-specific external Documents directory.
        // Earlier versions use the external cache when storage is mounted and the internal cache
        // otherwise, each with Constants.LOG_PIC_PATH appended. Only a File object is built here;
        // the directory itself is not created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//适配Android 10
            filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + Constants.LOG_PIC_PATH;
        } else {
            boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (sdCardExist) {
                filePath = context.getExternalCacheDir().getPath() + File.separator + Constants.LOG_PIC_PATH;
            } else {
                filePath = context.getCacheDir().getPath() + File.separator + Constants.LOG_PIC_PATH;
            }
        }
        File f = new File(filePath);
        Log.i("devtag", "---------->2getPath=" + f.getPath());
        Log.i("devtag", "---------->2getAbsolutePath=" + f.getAbsolutePath());
        return f;
    }

    public void initActivity() {
        // These lookups search mContentView, so onCreate must assign it before calling this
        // method.
        btn_back = (ImageView) ReflectResource.getInstance(this).getWidgetView(mContentView,"mixsdk_btn_back");
        btn_back.setOnClickListener(this);
        btn_ok = (Button) ReflectResource.getInstance(this).getWidgetView(mContentView,"mixsdk_btn_ok");
        btn_ok.setOnClickListener(this);


        TextView tv_des =(TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,"mixsdk_tv_des");

        mCropImageView =
                (CropImageView) ReflectResource.getInstance(this).getWidgetView(mContentView,"mixsdk_cv_crop_image");
        mCropImageView.setOnBitmapSaveCompleteListener(this);

        /** 1.拍照图片获取 */
        Intent dataIntetnt = getIntent();
        String imagePhto = dataIntetnt.getStringExtra("imagePhoto");
        // 初始化图片
        mCropImageView.setFocusStyle(CropImageView.Style.RECTANGLE);// TODO:目前只用了矩形
        mCropImageView.setFocusWidth(focusWidth);
        mCropImageView.setFocusHeight(focusHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs before the real decode below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePhto, options);
        // 计算屏幕宽、高
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // 按屏幕宽、高计算压缩比例
        options.inSampleSize = calculateInSampleSize(options, displayMetrics.widthPixels, displayMetrics.heightPixels);
        options.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeFile(imagePhto, options);
        if (mBitmap == null) {
            Toast.makeText(this, "该图片已损坏，请另选一张！", Toast.LENGTH_SHORT).show();
            finish();
        }
        // 旋转图片解决裁剪图片显示反转问题
        int roate = BitmapUtil.getBitmapDegree(imagePhto);
        // Rotates by the degree BitmapUtil reads from the same file so the crop view shows the
        // photo upright.
        mCropImageView.setImageBitmap(mCropImageView.rotate(mBitmap, roate));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == btn_back.getId()) {
            // Back returns RESULT_CANCELED with no data intent.
            setResult(Activity.RESULT_CANCELED);
            this.finish();
        } else if (id == btn_ok.getId()) {
            // Passes mOutputX and mOutputY (700 each) and mIsSaveRectangle (false). The result
            // arrives later through onBitmapSaveSuccess or onBitmapSaveError, not from this call.
            mCropImageView.saveBitmapToFile(getCropCacheFolder(ImageCrop$PortPluginActivity.this),
                    mOutputX,
                    mOutputY,
                    mIsSaveRectangle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these two calls come
        // ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mContentView = ReflectResource.getInstance(this).getLayoutView("mixsdk_activity_image_crop");
        setContentView(mContentView);
        initActivity();
        MyActivityManager.getInstance().putActivity(this.getClass().getName(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this.getClass().getName());
        // Detaches this activity as the save listener, then recycles the decoded bitmap and has
        // the view release its own resources.
        mCropImageView.setOnBitmapSaveCompleteListener(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mCropImageView.recycleRes();
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        String path = file.getAbsolutePath();
        Intent intent = new Intent();
        intent.putExtra(StatisticsParams.EXTRA_RESULT_ITEMS, path);
        // The caller receives RESULT_CODE_FROM_CROP (2001) instead of RESULT_OK, with the absolute
        // file path under EXTRA_RESULT_ITEMS, and must check for that code.
        setResult(StatisticsParams.RESULT_CODE_FROM_CROP, intent);
        finish();
    }

    @Override
    public void onBitmapSaveError(File file) {
        // A failed save leaves the activity open with no message, so the user can press OK again
        // or go back.
        return;

    }
}
