/*
 * Reads one EXIF tag and turns it into a plain clockwise angle that fits the degree argument of
 * CropImageView.rotate.
 */
package com.taltevia.photoalbum_camera.util;

import android.media.ExifInterface;

public class BitmapUtil {

    /**
     * The clockwise rotation, in degrees, that the picture's EXIF orientation asks for: 0, 90,
     * 180 or 270. A file without EXIF data, or one that cannot be read, gives 0.
     */
    public static int getBitmapDegree(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL and so gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also give 0, since no flip is reported.
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
