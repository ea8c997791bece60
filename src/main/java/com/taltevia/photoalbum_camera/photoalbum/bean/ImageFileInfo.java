/*
 * Holds one album image's file path and whether it is selected. PhotoAlbumAdapter flips the flag
 * on taps.
 */
package com.taltevia.photoalbum_camera.photoalbum.bean;

import com.ylwl.fixpatch.AntilazyLoad;

public class ImageFileInfo {

	private String imgPath;
	/**
	 * Defaults to false; the adapter toggles it and keeps a separate count.
	 */
	private boolean isSelect;

	public ImageFileInfo() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public String getImgPath() {
		return imgPath;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}
}
