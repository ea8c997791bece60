/*
 * Base for untitled dialogs with a transparent background that the user cannot cancel. The view
 * comes from getContentView in onCreate, followed by initContent, and failures are logged rather
 * than thrown. show displays the dialog only when its own context, or the one from
 * MixSDK.getContext(), is an activity that is not finishing. It then dims what is behind to half
 * and allows keyboard focus.
 */
package com.norlatro.layout.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pudding.log.Logger;
import com.norlatro.layout.main.MixSDK;

@SuppressLint("NewApi")
public abstract class BaseNothingDialog extends Dialog{
	protected Context mContext;
	public View mContentView;

	public BaseNothingDialog(Context context) {
		super(context);
		// Passing the application context itself makes the constructor throw.
		if(context.getClass().equals("Application") || context.equals(context.getApplicationContext())){
			throw new IllegalArgumentException("BaseNothingDialog of Context can't be ApplicationContext!!!");
		}
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getWindow()!=null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Neither the back key nor an outside touch dismisses it, so code has to call dismiss.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private void initBaseView() {
		if(mContentView==null){
			return;
		}

	}

	/**
	 * 获取内容视图
	 */
	public abstract View getContentView();

	/**
	 * 初始化对话框视图
	 */
	public abstract void initContent();

	/**
	 * 获取上下文
	 *
	 * @Title: getBaseContext
	 */
	public Context getBaseContext() {
		// Returns the context given to the constructor, not the one Dialog.getContext() provides.
		return mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			mContentView = getContentView();
			setContentView(mContentView);
			initBaseView();
			initContent();
		}catch(Exception e){
			Logger.e(e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public void show() {
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()){
			super.show();
		}else if (MixSDK.getContext() instanceof Activity && !((Activity) MixSDK.getContext()).isFinishing()){
			super.show();
		}
		if (getWindow()!=null){
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			// A dim amount of 0.5 works together with FLAG_DIM_BEHIND to darken the screen behind
			// to half; alpha 1 keeps the dialog itself opaque.
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}
}
