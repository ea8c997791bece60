/*
 * Downloads a zip from BundleInfo's URL into its path as MixFixPackage.zip and extracts every
 * entry into that same directory, all inside doInBackground. Progress and outcome go to the
 * Handler as messages: what 1 carries the percent in obj, 2 marks the end of the stream, 4 a
 * cancellation, 3 a finished extraction and 5 any failure. The Handler's thread decides what those
 * messages do.
 */
package com.norlatro.layout.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norlatro.layout.bean.BundleInfo;
import com.ylwl.fixpatch.AntilazyLoad;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BundleDownloadTask extends AsyncTask {
    private boolean cancelled = false;
    private BundleInfo bundleInfo;
    private Handler handler;

    public BundleDownloadTask(Context mContext, BundleInfo bundleInfo, Handler handler) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.bundleInfo = bundleInfo;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] paramsObj) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try {
            URL url = new URL(this.bundleInfo.getDownLoadUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            int length = conn.getContentLength();     // 这儿是文件的长度

            is = conn.getInputStream();   //输入流

            File file = new File(this.bundleInfo.getPath());
            if (!file.exists()) {
                file.mkdirs();
            }
            // Any earlier zip at this path is deleted first, so it is replaced rather than reused.
            String downloadPath = this.bundleInfo.getPath() + File.separator + "MixFixPackage.zip";
            file = new File(downloadPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int totalBytesRead = 0;
            do {
                int bytesRead = is.read(buf);
                totalBytesRead += bytesRead;
                // Progress is bytes read so far over the server's Content-Length. With a length of
                // 2048, the first 1024-byte read sends 50.
                float totalRead = (float) (totalBytesRead) / length;

                Message msg = handler.obtainMessage();
                msg.obj = (int) (totalRead * 100);
                msg.what = 1;
                handler.sendMessage(msg);

                // The progress message goes out before this check, so the final read also sends
                // one just before message 2.
                if (bytesRead <= 0) {
                    handler.sendEmptyMessage(2);
                    break;
                }
                fos.write(buf, 0, bytesRead);
            } while (!this.cancelled && !isCancelled());
            fos.close();// 关闭流
            is.close();
            if (cancelled || isCancelled()) {
                // A cancelled download leaves the partial zip unextracted.
                handler.sendEmptyMessage(4);
                return null;
            }

            //将下载来的zip文件解压缩至目标目录
            File zipfile = new File(downloadPath);
            FileInputStream fin = new FileInputStream(zipfile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = zin.getNextEntry();
            File entryFile = null;
            byte[] entryBuf = new byte[1024 * 1024];
            while (ze != null) {
                if (!ze.isDirectory()) {
                    // Each entry name is resolved against the bundle path and checked before
                    // anything is created or written.
                    entryFile = new File(this.bundleInfo.getPath() + File.separator + ze.getName());
                    checkInsideDir(new File(this.bundleInfo.getPath()), entryFile);
                    // An archive need not list a file's folders as entries of their own.
                    entryFile.getParentFile().mkdirs();
                    entryFile.createNewFile();
                    fout = new FileOutputStream(entryFile);//写入文件
                    int count = -1;
                    while ((count = zin.read(entryBuf)) > 0) {
                        fout.write(entryBuf, 0, count);
                    }
                    fout.close();
                } else {
                    File entryDir = new File(this.bundleInfo.getPath() + File.separator + ze.getName());
                    checkInsideDir(new File(this.bundleInfo.getPath()), entryDir);
                    entryDir.mkdirs();
                }
                ze = zin.getNextEntry();
            }
            zin.close();
            handler.sendEmptyMessage(3);
        } catch (NullPointerException e) {
            System.out.println("未找到相应的zip文件");
            handler.sendEmptyMessage(5);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        } finally {
            // Streams already closed on the success path are closed again here, and a second close
            // does nothing for these stream classes. fin needs no entry, because closing zin
            // closes it.
            closeQuietly(fout, zin, fos, is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Closes each non-null stream in turn; an IOException is printed and the remaining streams are
     * still closed.
     */
    private static void closeQuietly(Closeable... streams) {
        for (Closeable stream : streams) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects targets whose canonical path leaves baseDir. With base /data/b, the entry ../x
     * resolves to /data/x and throws. Comparing against the base plus a separator stops /data/b2
     * from passing as a prefix match of /data/b.
     */
    private static void checkInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("zip entry outside target directory: " + target.getPath());
        }
    }
}
