/*
 * Dropdown popup that lists PullBoxInfo entries as tappable rows, in one of two variants fixed by
 * isProblemPull at construction. init picks the content layout; setListData clears and rebuilds
 * every row on each call and sizes the container from the row count; show anchors the popup with
 * offsets that depend on the variant and the orientation. A row click passes the entry and its
 * index to the listener, then dismisses the popup. isShow is set true in the four-argument
 * showAsDropDown and false in dismiss.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.PullBoxInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.util.ScreenUtils;

import java.util.List;

public class PullBoxLayout extends PopupWindow {
    private Context mContext;
    private LinearLayout linearLayout;
    /**
     * Chooses the layouts, container sizing, row gravity, text sizing and show offsets; it cannot
     * change after construction.
     */
    private final boolean isProblemPull;
    public boolean isShow = false;
    private OnItemClickListener mOnItemClickListener;

    public PullBoxLayout(Context context, boolean isProblemPull) {
        // The popup wraps its content, so its real size comes from the container params set in
        // setListData.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;
        this.isProblemPull = isProblemPull;
        init();
    }

    public void init() {
        setOutsideTouchable(false);
        setTouchable(true);
        if (isProblemPull) {
            View view = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_layout_problem_pull_box");
            linearLayout = (LinearLayout) ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_pull_box_layout");
            setContentView(view);
        } else {
            View view;
            if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
                view = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_layout_feedback_record_pull_box_land");
            } else {
                view = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_layout_feedback_record_pull_box");
            }

            linearLayout = (LinearLayout) ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_pull_box_layout");
            setContentView(view);
        }
        // The animation resource is resolved by name, like the layouts.
        setAnimationStyle(ReflectResource.getInstance(mContext).getAnimId("mixsdk_popmenu_animation"));
    }

    /**
     * Does nothing if init found no container; listData must be non-null because its size is read.
     * Each call removes the old rows first, so repeated calls replace the list rather than append
     * to it.
     */
    public void setListData(final List<PullBoxInfo> listData, int width, int itemHeight) {
        if (linearLayout != null) {
            linearLayout.removeAllViews();

            if (isProblemPull) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                params.width = width;
                // The height is rows times itemHeight; for example, 4 rows of 40 px give 160 px.
                // The other variant below adds 10dp to the height, and 10dp (landscape) or 6dp
                // (portrait) to the width.
                params.height = listData.size() * itemHeight;
                linearLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                params.width =  ScreenUtils.dip2px(mContext,BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND  ? 10:6) +   width;
                params.height = listData.size() * itemHeight + ScreenUtils.dip2px(mContext, 10);
                linearLayout.setLayoutParams(params);
            }

            // One row is inflated per entry, with the row layout chosen by orientation.
            for (int i = 0; i < listData.size(); i++) {
                View view;
                if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
                    view = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_pull_box_land");
                } else {
                    view = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_pull_box");
                }
                LinearLayout layout = (LinearLayout) ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_item_pull_box_layout");
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // Each row gets the exact given width; any extra width added to the container
                // above stays outside the rows.
                layoutParams.width = width;
                layout.setLayoutParams(layoutParams);

                if (isProblemPull) {
                    layout.setGravity(Gravity.START);
                } else {
                    layout.setGravity(Gravity.CENTER);
                }
                TextView textView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_message");
                // Only portrait feedback rows get a 35dp text height and a size of 16, which
                // TextView reads as sp.
                if (!isProblemPull && BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_PORT) {
                    LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    textViewParams.height = ScreenUtils.dip2px(mContext, 35);
                    textView.setLayoutParams(textViewParams);
                    textView.setTextSize(16);
                }
                View divider = ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_divider");
                // INVISIBLE hides the last row's divider but keeps its space, so every row stays
                // the same height as the count-based sizing expects.
                if (i == listData.size() - 1) {
                    divider.setVisibility(View.INVISIBLE);
                }
                // The text uses the blue colour resource for a selected entry and the gray one
                // otherwise.
                textView.setTextColor(ReflectResource.getInstance(mContext).getColor(listData.get(i).isSelect() ? "mixsdk_color_blue_4894ff" : "mixsdk_color_gray_919399"));
                textView.setText(listData.get(i).getMessage());

                // The loop index is copied to a final local for the anonymous listener, which
                // looks the entry up in listData when the row is clicked.
                final int position = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a click neither calls back nor closes the popup;
                        // otherwise the callback runs before the dismiss.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.callback(listData.get(position), position);
                            dismiss();
                        }
                    }
                });
                linearLayout.addView(view);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void show(View anchor) {
        if (isProblemPull) {
            // Problem variant: no horizontal shift, and a drop of 7dp in landscape or 5dp in
            // portrait. Other variant: shifted left by 5dp or 3dp, and down by 7dp or 3dp.
            showAsDropDown(anchor, 0, BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ? (ScreenUtils.dip2px(mContext, 7)) : (ScreenUtils.dip2px(mContext, 5)));
        } else {
            showAsDropDown(anchor, ScreenUtils.dip2px(mContext, BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND  ? (-5):(-3)), ScreenUtils.dip2px(mContext, BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND  ? 7:3));
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The flag is set before the framework call, so it is already true while the window is
        // being shown.
        isShow = true;
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void dismiss() {
        // A row click also ends up here, so isShow is cleared on that path too.
        isShow = false;
        super.dismiss();
    }

    public interface OnItemClickListener {
        void callback(PullBoxInfo data, int position);
    }
}
