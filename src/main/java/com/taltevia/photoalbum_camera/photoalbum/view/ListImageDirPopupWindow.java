/*
 * A popup that lists image folders in a RecyclerView and reports the tapped folder through
 * OnImageDirSelected. initView binds the views. initViewData shows a loading view while a
 * background thread decodes a thumbnail of each folder's first image, then a Handler attaches the
 * adapter and swaps the loading view for the list. initListener uses mAdapter, so it must run
 * after initViewData. showAtDropDownCenter opens the popup or, if it is already showing, closes
 * it.
 */
package com.taltevia.photoalbum_camera.photoalbum.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pudding.resloader.ReflectResource;
import com.taltevia.photoalbum_camera.base.BaseIViewPopupwindow;
import com.taltevia.photoalbum_camera.photoalbum.adapter.PhotoDirAdapter;
import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFloderDir;
import com.taltevia.photoalbum_camera.photoalbum.util.PhotoAlbumPresense;
import com.taltevia.photoalbum_camera.photoalbum.util.XLinearLayoutManager;

import java.util.List;

public class ListImageDirPopupWindow extends BaseIViewPopupwindow implements PopupWindow.OnDismissListener {
    /**
     * Shared with the caller; the thumbnail thread sets a bitmap on each entry in place.
     */
    List<ImageFloderDir> mImageFloders;
    RecyclerView mRrecyclerView;
    PhotoDirAdapter mAdapter;
    private RelativeLayout mLoadingView;
    private OnImageDirSelected onImageDirSelected;

    public ListImageDirPopupWindow(Context context, List<ImageFloderDir> mImageFloders) {
        super(context);
        this.mImageFloders = mImageFloders;
        setContentView("mixsdk_popwin_photodir");
    }

    @Override
    public void initView() {
        mRrecyclerView = (RecyclerView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_recycleview");
        mLoadingView = (RelativeLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_rlay_loading");
        mTempFlag = (LinearLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_temp001");
    }

    /**
     * Extra container that is hidden while loading and shown together with the list.
     */
    LinearLayout mTempFlag;

    @Override
    public void initViewData() {
        mTempFlag.setVisibility(View.GONE);
        mRrecyclerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mAdapter = new PhotoDirAdapter(mContext, mImageFloders);
        mRrecyclerView.setLayoutManager(new XLinearLayoutManager(mContext));
        // Created without a Looper argument, so handleMessage runs on the thread that called
        // initViewData.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                mRrecyclerView.setAdapter(mAdapter);
                mLoadingView.setVisibility(View.GONE);
                mTempFlag.setVisibility(View.VISIBLE);
                mRrecyclerView.setVisibility(View.VISIBLE);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mImageFloders.size(); i++) {
                    // Each cover is decoded to fit within 100x100; a file that opens but cannot be
                    // decoded gets the damaged-image drawable, and a missing file gets null.
                    mImageFloders.get(i).setBitmap(PhotoAlbumPresense.revitionImageSize(mImageFloders.get(i).getFirstImagePath(), 100, 100));
                }
                // The adapter is attached only after every entry has its bitmap, and a 100 ms
                // delay follows before the list is shown.
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }).start();
    }

    @Override
    public void initListener() {
        mAdapter.setItemClickListener(new PhotoDirAdapter.ItemClickListener() {
            @Override
            public void itemClick(View view, int psition, ImageFloderDir floderDir) {
                // Taps made before a listener is set are ignored.
                if (onImageDirSelected != null) {
                    onImageDirSelected.selected(floderDir);
                }
            }
        });
        setOnDismissListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDismiss() {

    }

    public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
        this.onImageDirSelected = onImageDirSelected;
    }

    public interface OnImageDirSelected {
        void selected(ImageFloderDir floderDir);
    }

    /**
     * 在tag view所在高度显示，已显示时关闭
     */
    public void showAtDropDownCenter(View tagView) {
        if (!isShowing()) {
            int[] location = new int[2];
            // location[1] is the top edge of the tag view in screen coordinates, so the popup
            // opens at the left edge of the screen, level with that view.
            tagView.getLocationOnScreen(location);
            showAtLocation(tagView, Gravity.TOP | Gravity.START, 0, location[1]);
        } else {
            dismiss();
        }
    }
}
