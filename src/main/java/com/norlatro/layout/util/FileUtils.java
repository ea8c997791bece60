/*
 * Copies from an asset or a file path into a destination file. Both entry points open their own
 * input stream, close it with try-with-resources and hand it to write. write creates any missing
 * parent directories and overwrites the destination in 8 KB chunks.
 */
package com.norlatro.layout.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制：从 assets 或另一文件复制到目标路径（目录不存在时先建）。
 */
public class FileUtils {

    public static void copyAssetToFile(Context context, String assetName, String destPath) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            write(in, destPath);
        }
    }

    public static void copyFile(Context context, String srcPath, String destPath) throws IOException {
        try (InputStream in = new FileInputStream(srcPath)) {
            write(in, destPath);
        }
    }

    private static void write(InputStream in, String destPath) throws IOException {
        File dest = new File(destPath);
        // A bare name such as "a.txt" has no parent File, hence the null check before creating
        // directories.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
