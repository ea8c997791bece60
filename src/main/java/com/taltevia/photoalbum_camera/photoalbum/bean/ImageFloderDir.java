/*
 * A plain holder with public getters and setters and no checks: nothing ties count, firstImagePath
 * or bitmap to the contents of dir, so whoever fills it keeps them consistent.
 */
package com.taltevia.photoalbum_camera.photoalbum.bean;

import android.graphics.Bitmap;

/**
 * One album folder: its path, name, image count, the path of its newest image and that image's
 * cover thumbnail.
 */
public class ImageFloderDir {

	private String dir;
	private String firstImagePath;
	private String name;
	private int count;
	/**
	 * Holding the Bitmap keeps it in memory as long as this object is referenced.
	 */
	private Bitmap bitmap;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
