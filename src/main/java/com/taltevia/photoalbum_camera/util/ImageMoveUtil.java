/*
 * Copies a directory tree from the app's external Documents directory into a backup folder at the
 * external storage root. copyApkAndFiles builds both paths and passes them to copyFolder.
 * copyFolder creates the destination, walks the source listing, recurses into subdirectories and
 * streams each regular file in 1 KB chunks. It returns true only when its own loop finishes
 * without an exception and without meeting an unreadable file.
 */
package com.taltevia.photoalbum_camera.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;

import com.pudding.Constants;
import com.ylwl.fixpatch.AntilazyLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 图片搬运（备份）的工具类
 *
 */
public class ImageMoveUtil {

    public ImageMoveUtil() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void copyApkAndFiles(Context context) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Zengge2_ImgBackUp");
        if (!file.exists()) file.mkdirs();
        // The source is the Constants.LOG_PIC_PATH subfolder of the app-specific Documents
        // directory, which is requested with the DIRECTORY_DOCUMENTS type.
        String SRC_PATH = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + Constants.LOG_PIC_PATH;
        copyFolder(SRC_PATH, file.getAbsolutePath());
    }

    // 复制文件夹
    // src 源文件夹，newPath 目的路径
    public boolean copyFolder(String src, String newPath) {
        // flag stays false until the whole listing has been processed, so every early return
        // reports failure.
        boolean flag = false;
        try {
            File file_new = new File(newPath);
            if (file_new.exists() || file_new.mkdirs()) {
                //被复制的文件地址
                File file_src = new File(src);
                String[] files = file_src.list();
                //遍历目录下的所有文件
                for (String file : files) {
                    File old = null;
                    // This avoids a doubled separator: with "a/" or with "a" and the entry
                    // "x.jpg", the result is "a/x.jpg" either way.
                    if (src.endsWith(File.separator)) {
                        old = new File(src + file);
                    } else {
                        old = new File(src + File.separator + file);
                    }

                    if (old.isDirectory()) {
                        //如果是文件夹，递归循环
                        copyFolder(src + File.separator + file, newPath + File.separator + file);
                    } else {
                        //确保是文件再复制
                        if (!old.exists()
                                || !old.isFile()
                                || !old.canRead()) {
                            // One missing, non-regular or unreadable entry stops the rest of the
                            // listing and returns false.
                            return flag;
                        }
                        // try-with-resources closes both streams even when a read or a write
                        // throws, and any file of the same name at the destination is overwritten.
                        try (FileInputStream fis = new FileInputStream(old);
                             FileOutputStream fos = new FileOutputStream(newPath + File.separator + old.getName())) {
                            byte[] buf = new byte[1024];
                            int c;
                            while ((c = fis.read(buf)) != -1) {
                                fos.write(buf, 0, c);
                            }
                            fos.flush();
                        }
                    }
                }
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
        return flag;
    }
}
