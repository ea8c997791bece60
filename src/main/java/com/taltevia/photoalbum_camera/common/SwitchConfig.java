/*
 * Holds process-wide static switches: the three public flags are read and written directly, while
 * the debug flag is reached only through its static getter and setter.
 */
package com.taltevia.photoalbum_camera.common;

import com.ylwl.fixpatch.AntilazyLoad;

public class SwitchConfig {

	private static boolean mIsDebug = true;
	
	public static boolean mThreadLoadPathBoo = true;//异步加载路径
	
	public static boolean mThreadLoadBitmapBoo = true;//异步加载图片
	
	public static boolean mCanLoadImage = true;//可以加载图片，防止快速滑动加载图片

	public SwitchConfig() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	
	public static boolean isIsDebug() {
		return mIsDebug;
	}

	public static void setIsDebug(boolean mIsDebug) {
		SwitchConfig.mIsDebug = mIsDebug;
	}
	
	
}
