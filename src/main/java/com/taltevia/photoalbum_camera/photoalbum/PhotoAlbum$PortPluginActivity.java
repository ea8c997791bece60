/*
 * On create, the screen asks mPresense to scan for image folders and waits for mDirHandler; that
 * handler opens the folder getMaxImgDir returns, or shows a no-pictures title when it returns
 * null. showDir lists the folder's file names through the presenter's filter and has loadImgList
 * fill a fresh list, and only the callback of the latest request builds a new adapter. onDestroy
 * turns off the SwitchConfig flags, drops pending callbacks and unregisters the screen from
 * MyActivityManager.
 */
package com.taltevia.photoalbum_camera.photoalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pudding.resloader.ReflectResource;
import com.taltevia.photoalbum_camera.common.StatisticsParams;
import com.taltevia.photoalbum_camera.common.SwitchConfig;
import com.taltevia.photoalbum_camera.manager.MyActivityManager;
import com.taltevia.photoalbum_camera.photoalbum.adapter.PhotoAlbumAdapter;
import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFileInfo;
import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFloderDir;
import com.taltevia.photoalbum_camera.photoalbum.util.ImageLoader;
import com.taltevia.photoalbum_camera.photoalbum.util.PhotoAlbumPresense;
import com.taltevia.photoalbum_camera.photoalbum.util.XGridLayoutManager;
import com.taltevia.photoalbum_camera.photoalbum.view.ListImageDirPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相册：扫描手机里的图片文件夹，先打开 getMaxImgDir 给出的文件夹，点标题换文件夹。The SDK asks for a single pick
 * (request_pa_issingle_select), the only mode this screen offers: tapping a picture returns its path
 * under EXTRA_RESULT_ITEMS with RESULT_CODE_FROM_CAMERA (2000), which the caller reads for both the
 * camera and the album. Back returns RESULT_CANCELED.
 */
public class PhotoAlbum$PortPluginActivity extends Activity implements View.OnClickListener,
        PhotoAlbumAdapter.ItemClickListener {

    private ImageView btn_back;
    private TextView tv_dir_name;
    private RecyclerView mRecyclerView;
    private RelativeLayout mLoadingView;
    /**
     * Runs the scans; its getImageFloderDirs list feeds the title popup.
     */
    private final PhotoAlbumPresense mPresense = new PhotoAlbumPresense();
    /**
     * One loader for the screen's lifetime, handed to every adapter that showDir creates.
     */
    private final ImageLoader mImageLoader = new ImageLoader();
    /** The list of the folder asked for last; an older folder's list that arrives late is dropped. */
    private List<ImageFileInfo> mLoadingImages;
    /**
     * Created on the first title tap and reused afterwards, so it keeps the folder list it was
     * built with.
     */
    private ListImageDirPopupWindow mDirPopupWindow;

    /** 文件夹扫描完成 */
    @SuppressLint("HandlerLeak")
    private final Handler mDirHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built on the main thread during field initialisation, so this runs
            // there and may touch views.
            File dir = mPresense.getMaxImgDir();
            if (dir == null) {
                mLoadingView.setVisibility(View.GONE);
                tv_dir_name.setText("没有图片");
                return;
            }
            showDir(dir.getAbsolutePath(), dir.getName());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Layout and widgets are looked up by resource name through ReflectResource, not by R ids.
        View contentView = ReflectResource.getInstance(this).getLayoutView("mixsdk_activity_photo_album");
        setContentView(contentView);
        // Registered under the class name; onDestroy removes the same key.
        MyActivityManager.getInstance().putActivity(this.getClass().getName(), this);
        btn_back = (ImageView) ReflectResource.getInstance(this).getWidgetView(contentView, "mixsdk_btn_back");
        tv_dir_name = (TextView) ReflectResource.getInstance(this).getWidgetView(contentView, "mixsdk_tv_dir_name");
        mRecyclerView = (RecyclerView) ReflectResource.getInstance(this).getWidgetView(contentView, "mixsdk_rv_album");
        mLoadingView = (RelativeLayout) ReflectResource.getInstance(this).getWidgetView(contentView, "mixsdk_rlay_loading");
        btn_back.setOnClickListener(this);
        tv_dir_name.setOnClickListener(this);

        mImageLoader.setLoadingView(mLoadingView);
        mRecyclerView.setLayoutManager(new XGridLayoutManager(this, 4));
        // 滑动时暂停解码，停下后补齐可见图片
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mImageLoader.resume();
                } else {
                    mImageLoader.pause();
                }
            }
        });
        // Stays visible until mDirHandler or the showDir callback hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        mPresense.getImages(this, mDirHandler);
    }

    /**
     * Lists the pictures of one folder into the grid. Each folder gets a new adapter, so every cell
     * is attached anew and registers its own picture with the ImageLoader.
     */
    @SuppressLint("HandlerLeak")
    private void showDir(String dirPath, String name) {
        tv_dir_name.setText(name);
        // File.list returns null when the path is not a readable directory; that is treated as an
        // empty folder.
        String[] names = new File(dirPath).list(mPresense.getFileterImage());
        mLoadingView.setVisibility(View.VISIBLE);
        final List<ImageFileInfo> images = new ArrayList<>();
        // Compared by identity in the callback below; onDestroy sets it null, which makes every
        // later result be dropped too.
        mLoadingImages = images;
        mPresense.loadImgList(names == null ? new ArrayList<String>() : Arrays.asList(names), images, dirPath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (images != mLoadingImages) {
                    return;
                }
                mLoadingView.setVisibility(View.GONE);
                PhotoAlbumAdapter adapter = new PhotoAlbumAdapter(PhotoAlbum$PortPluginActivity.this, images, true, 1, mImageLoader);
                adapter.setItemClickListener(PhotoAlbum$PortPluginActivity.this);
                mRecyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, so the back button and the title must have different ids;
        // until the scan fills getImageFloderDirs, a title tap does nothing.
        if (v.getId() == btn_back.getId()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.getId() == tv_dir_name.getId() && !mPresense.getImageFloderDirs().isEmpty()) {
            if (mDirPopupWindow == null) {
                mDirPopupWindow = new ListImageDirPopupWindow(this, mPresense.getImageFloderDirs());
                mDirPopupWindow.setOnImageDirSelected(new ListImageDirPopupWindow.OnImageDirSelected() {
                    @Override
                    public void selected(ImageFloderDir floderDir) {
                        // The popup closes before the new folder starts loading.
                        mDirPopupWindow.dismiss();
                        showDir(floderDir.getDir(), floderDir.getName());
                    }
                });
            }
            mDirPopupWindow.showAtDropDownCenter(mRecyclerView);
        }
    }

    @Override
    public void itemSingleSelect(View view, int pos, String imgPath) {
        Intent intent = new Intent();
        // The path goes in as a String extra; only a single item is ever returned.
        intent.putExtra(StatisticsParams.EXTRA_RESULT_ITEMS, imgPath);
        setResult(StatisticsParams.RESULT_CODE_FROM_CAMERA, intent);
        finish();
    }

    @Override
    public void itemListSecect(String imgPath, boolean isSelect, int selectNum) {
        // 多选模式才会回调，本界面只做单选
    }

    @Override
    public void selectListIsFull() {
        Toast.makeText(this, "已达到可选数量", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止还在进行的扫描
        SwitchConfig.mThreadLoadPathBoo = false;
        SwitchConfig.mThreadLoadBitmapBoo = false;
        // Drops a scan-done message still queued, so handleMessage never runs on a destroyed
        // screen.
        mDirHandler.removeCallbacksAndMessages(null);
        mLoadingImages = null;
        // A popup still showing when the activity goes away would leak its window.
        if (mDirPopupWindow != null && mDirPopupWindow.isShowing()) {
            mDirPopupWindow.dismiss();
        }
        MyActivityManager.getInstance().removeActivity(this.getClass().getName());
    }
}
