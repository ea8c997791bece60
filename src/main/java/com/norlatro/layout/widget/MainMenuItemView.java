/*
 * Builds one entry of a floating user-centre menu from a FloatItemInfo: a layout inflated by name
 * through ReflectResource supplies a title, a red dot and two GifView icons, one for the selected
 * state and one for the unselected state. The constructors store the context and data, then run
 * initView before initListener, because the listener is attached to the contentView that initView
 * creates. Each icon is loaded from its own URL, or falls back to a default drawable. Callers
 * switch the look with reSetItemMenuStyle or reSetItemMenuStyleToTrue, and clicks are forwarded
 * with the item's data to the registered listener.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.imageloader.ImageRequestListener;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.FloatItemInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.widget.gif.GifView;

/**
 * 用户中心fragment 菜单条目
 */
public class MainMenuItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Root returned by the inflation call, which gets this view as parent; onClick compares a
     * clicked view's id against its id.
     */
    View contentView;
    private GifView mGifIconTrue;
    private GifView mGifIconFalse;
    private TextView mTvTitle;
    private ImageView mIvRedView;
    private Context mContext;
    private FloatItemInfo mData;
    /**
     * Stays null until setMainMenuItemClickListener is called, and clicks are ignored while it is
     * null.
     */
    MainMenuItemClickListener mainMenuItemClickListener;
    private ImageLoader mImageLoader;

    public MainMenuItemView(Context context, FloatItemInfo data) {
        super(context);
        mContext = context;
        mData = data;
        //使用后进先出的方式加载网络图片
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        // The order matters: initListener dereferences contentView, so calling it before initView
        // would throw a NullPointerException.
        initView();
        initListener();
    }

    public MainMenuItemView(Context context, AttributeSet attrs, FloatItemInfo data) {
        super(context, attrs);
        mContext = context;
        mData = data;
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        initView();
        initListener();
    }

    private void initListener() {
        contentView.setOnClickListener(this);
    }

    /**
     * 更新用户中心浮窗 item 界面
     */
    private void initView() {
        contentView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_adapter_main_menuitem", this);
        mGifIconFalse = (GifView) ReflectResource.getInstance(mContext).getWidgetView(contentView, "mixsdk_adapter_item_icon");
        mGifIconTrue = (GifView) ReflectResource.getInstance(mContext).getWidgetView(contentView, "mixsdk_adapter_item_icon_select");
        mTvTitle = (TextView) ReflectResource.getInstance(mContext).getWidgetView(contentView, "mixsdk_adapter_item_name");
        mIvRedView = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(contentView, "mixsdk_adapter_item_redpoint");
        // With a zero size on one axis and a weight of 1.0, sibling items share that axis equally;
        // for example, four items each take a quarter of the parent's height in landscape.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            //横屏时垂直均分高度
            this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
        } else {
            //竖屏时水平均分宽度
            this.setLayoutParams(new LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f));
        }
        // With null data nothing is bound, so the title, the red dot and both icons keep whatever
        // the inflated layout gives them, and no default drawable is set.
        if (mData != null) {
            mTvTitle.setText(mData.getModuleName());

            // The red dot is shown only for the exact tag "1"; any other value, null included,
            // leaves the visibility as inflated, and nothing here hides the dot again.
            if ("1".equals(mData.getDotTag())) {
                mIvRedView.setVisibility(View.VISIBLE);
            }

            //选中状态图标
            if (mData.getIconUrl() != null && mData.getIconUrl().startsWith("http") && mData.getIconUrl().length() > 20) {
                // On failure the selected icon shows the default drawable; on success the
                // downloaded image path is handed to the GifView, with the same default as its
                // fallback.
                mImageLoader.loadImage(new ImageRequestListener() {
                    @Override
                    public boolean onLoadFailed(Drawable e) {
                        mGifIconTrue.setDefaultDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(String imagePath, Bitmap resource) {
                        mGifIconTrue.setGifImageByPath(imagePath,
                                1, ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
                        return true;
                    }
                }, mData.getIconUrl(), mGifIconTrue, true, ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"), 1);
            } else {
                // An unusable URL never reaches the loader, so the default icon is set right away.
                mGifIconTrue.setDefaultDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
            }

            //未选中状态图标
            if (mData.getIconUrlFalse() != null && mData.getIconUrlFalse().startsWith("http") && mData.getIconUrlFalse().length() > 20) {
                mImageLoader.loadImage(new ImageRequestListener() {
                    @Override
                    public boolean onLoadFailed(Drawable e) {
                        mGifIconFalse.setDefaultDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(String imagePath, Bitmap resource) {
                        mGifIconFalse.setGifImageByPath(imagePath,
                                1, ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
                        return true;
                    }
                }, mData.getIconUrlFalse(), mGifIconFalse, true, ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"), 1);
            } else {
                mGifIconFalse.setDefaultDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
            }
        }
    }

    /**
     * This returns the selected-state icon. The unselected one comes from getGifIconFalse().
     */
    public GifView getGifIcon() {
        return mGifIconTrue;
    }

    public ImageView getIvRedView() {
        return mIvRedView;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public GifView getGifIconFalse() {
        return mGifIconFalse;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == contentView.getId() && mainMenuItemClickListener != null) {
            // mData is passed as given, so a listener may receive null if the view was built with
            // null data.
            mainMenuItemClickListener.onItemClick(mData);
        }
    }

    public void setMainMenuItemClickListener(MainMenuItemClickListener mainMenuItemClickListener) {
        this.mainMenuItemClickListener = mainMenuItemClickListener;
    }

    /**
     * Unselected look: gray title, unselected icon shown, selected icon GONE; because a GONE view
     * takes no space, the two icons in effect share one slot. No selection state is kept, so the
     * caller must call one of these two methods on every item whenever the selection changes.
     */
    public void reSetItemMenuStyle() {
        mTvTitle.setTextColor(0xFF666666);
        mTvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        mGifIconTrue.setVisibility(GONE);
        mGifIconFalse.setVisibility(VISIBLE);
    }

    /**
     * Selected look: blue title and the selected icon shown; the typeface is NORMAL in both
     * states, so only the colour and the icon change.
     */
    public void reSetItemMenuStyleToTrue() {
        mTvTitle.setTextColor(0xFF4894FF);
        mTvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        mGifIconTrue.setVisibility(VISIBLE);
        mGifIconFalse.setVisibility(GONE);
    }

    public interface MainMenuItemClickListener {
        void onItemClick(FloatItemInfo model);
    }
}
