/*
 * A full-screen popup that pages through the given image paths, one pre-decoded bitmap per page,
 * with a position label and a select toggle for each image reported through OnImageSelectedStatus.
 * initViewData decodes every image up front at a size bounded by the screen and keeps each bitmap
 * in mBitmaps, so onDismiss can recycle them. initListener keeps the "n/total" label in step with
 * the pager.
 */
package com.taltevia.photoalbum_camera.photoalbum.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.taltevia.photoalbum_camera.base.BaseIViewPopupwindow;
import com.taltevia.photoalbum_camera.photoalbum.adapter.PhotoPreviewAdapter;
import com.taltevia.photoalbum_camera.photoalbum.view.widget.ListImageView;

import java.util.ArrayList;
import java.util.List;

public class PreviewPopupWindow extends BaseIViewPopupwindow implements PopupWindow.OnDismissListener {
    TextView mTvListTag;
    ViewPager mViewPager;
    PhotoPreviewAdapter mAdapter;

    List<String> mImgPath;
    List<View> mViews;
    /**
     * Holds every decoded bitmap, including nulls for files that failed to decode, so that
     * onDismiss can recycle them.
     */
    List<Bitmap> mBitmaps;

    public PreviewPopupWindow(Context context, List<String> mImgPath) {
        super(context);
        this.mImgPath = mImgPath;
        setContentView("mixsdk_popwin_big_preview");
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initView() {
        mViewPager = (ViewPager) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_viewpager");
        mTvListTag = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_bigimg_list_tag");
        // The label starts at 1/N because initViewData opens the pager on page 0.
        mTvListTag.setText(new StringBuffer().append(1).append("/").append(this.mImgPath.size()));
    }

    /**
     * When either side exceeds its bound, divides the longer side by the matching requested side.
     * For 4000x3000 on a 1080x1920 screen, the width is longer, so the result is 4000/1080 = 3.
     * Because of integer division the result can fall below the true ratio. When the bounds are
     * unknown (-1), the result stays 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = width / reqWidth;
            } else {
                inSampleSize = height / reqHeight;
            }
        }
        return inSampleSize;
    }

    @Override
    public void initViewData() {
        mViews = new ArrayList();
        mBitmaps = new ArrayList<>();
        for (final String path : mImgPath) {
            final View view = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_view_big_img");
            final ListImageView imageView = (ListImageView) ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_big_imageview");
            final ListImageView selectStatus = (ListImageView) ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_iv_img_select");
            // Tag 1 is the state every page starts in; the click handler flips the tag between 1
            // and 0.
            selectStatus.setTag(1);
            selectStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going from tag 1 to 0 shows the normal icon and reports true; going back to
                    // 1 shows the checked icon and reports false.
                    if (1 == (int) selectStatus.getTag()) {
                        selectStatus.setTag(0);
                        selectStatus.setImageResource(ReflectResource.getInstance(mContext).getDrawableId("mixsdk_ic_checkbox_normal"));
                        if (onImageSelectedStatus != null) {
                            onImageSelectedStatus.selectedStatus(path, true);
                        }
                    } else {
                        selectStatus.setTag(1);
                        selectStatus.setImageResource(ReflectResource.getInstance(mContext).getDrawableId("mixsdk_ic_checkbox_checked"));
                        if (onImageSelectedStatus != null) {
                            onImageSelectedStatus.selectedStatus(path, false);
                        }
                    }
                }
            });
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            /*计算采样目标尺寸*/
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Bounds-only pass: it returns no pixels and just fills outWidth and outHeight for the
            // sample-size calculation.
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);

            options.inJustDecodeBounds = false;
            // Null when the file cannot be decoded; it is still added, so that page shows no image
            // and onDismiss skips it.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            mBitmaps.add(bitmap);
            imageView.setImageBitmap(bitmap);
            mViews.add(view);
        }
        mAdapter = new PhotoPreviewAdapter(mViews);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onDismiss() {
        // Frees pixel memory right away instead of waiting for the collector; null and
        // already-recycled entries are skipped.
        for (Bitmap bitmap : mBitmaps) {
            if ((null != bitmap) && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }
        if (mBitmaps != null) {
            mBitmaps.clear();
            mBitmaps = null;
        }
        System.gc();
    }

    @Override
    public void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, hence the +1.
                mTvListTag.setText(new StringBuffer().append(position + 1).append("/").append(mImgPath.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setOnDismissListener(this);
    }

    public void setOnImageSelectedStatus(OnImageSelectedStatus onImageSelectedStatus) {
        this.onImageSelectedStatus = onImageSelectedStatus;
    }

    /**
     * Null until set; the toggle then still flips its icon but reports nothing.
     */
    private OnImageSelectedStatus onImageSelectedStatus;

    public interface OnImageSelectedStatus {
        void selectedStatus(String path, boolean status);
    }
}
