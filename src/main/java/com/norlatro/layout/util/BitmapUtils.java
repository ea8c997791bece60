/*
 * Shrinks a bitmap toward a size limit in kilobytes. It first re-encodes it as JPEG at falling
 * quality. Only if even quality 10 is too big does it scale the pixels down instead.
 */
package com.norlatro.layout.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 压缩图片：降低 JPEG 质量直到不超过 maxKb，最低质量仍超出时按比例缩小。
 */
public class BitmapUtils {

    public static Bitmap compressBitmap(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps through 100, 90 and so on down to 10, so there are at most ten encodes.
        // Sizes use integer division, e.g. 1535 bytes counts as 1 KB.
        while (out.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (out.size() / 1024 > maxKb) {
            // Byte size grows with area, so the side ratio is the square root of the size ratio.
            // For example, 200 KB at quality 10 with maxKb 50 gives a scale of 0.5.
            double scale = Math.sqrt((double) maxKb * 1024 / out.size());
            // Math.max keeps each side at least 1 pixel, since createScaledBitmap rejects a zero
            // width or height.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        byte[] bytes = out.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // If decoding the JPEG bytes fails, the original bitmap is returned.
        return compressed != null ? compressed : bitmap;
    }
}
