/*
 * Popup base that inflates its content from a layout named by a string and then hands three setup
 * hooks to subclasses.
 */
package com.taltevia.photoalbum_camera.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pudding.resloader.ReflectResource;

/**
 * Popup whose content is a layout looked up by name. Subclasses set their own fields first and
 * then call setContentView(layoutName), which inflates the layout and runs initView,
 * initViewData and initListener in that order. It spans the screen's width, wraps its content's
 * height, and a touch outside closes it.
 */
public abstract class BaseIViewPopupwindow extends PopupWindow {
	protected Context mContext;
	protected View mContentView;

	public BaseIViewPopupwindow(Context context) {
		super(context);
		mContext = context;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take key events such as back.
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background is what lets outside touches close the popup on older platform
		// versions.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setContentView(String layoutName) {
		// mContentView is assigned before the hooks run, so initView can look up child views in
		// it.
		mContentView = ReflectResource.getInstance(mContext).getLayoutView(layoutName);
		setContentView(mContentView);
		initView();
		initViewData();
		initListener();
	}

	public abstract void initView();

	public abstract void initViewData();

	public abstract void initListener();
}
