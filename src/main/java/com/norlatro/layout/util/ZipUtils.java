package com.norlatro.layout.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip（资源包）到目录。
 */
public class ZipUtils {

    /**
     * Extracts every entry of a zip file into a destination directory. The base directory is
     * created first, and each entry's parent directories as needed. Entries are written in order
     * with one shared 8 KB buffer, and existing files are overwritten.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File base = new File(destDir);
        base.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                File target = new File(base, entry.getName());
                // Directory entries only create folders; they carry no data.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can come without a directory entry before it, so its parent is
                // created here too.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = zin.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
