/*
 * Stand-in for the outside image loader's listener (com.pudding.imageloader, not served by any
 * registry). Each method returns true when it has shown the result itself; on false the loader does.
 */
package com.pudding.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageRequestListener {

    /** errorDrawable is the placeholder given to loadImage, or null. */
    boolean onLoadFailed(Drawable errorDrawable);

    /** imagePath is the local file the image was read from (a download is saved first). */
    boolean onResourceReady(String imagePath, Bitmap resource);
}
