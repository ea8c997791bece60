/*
 * Stand-in for the outside image loader (com.pudding.imageloader, not served by any registry).
 * Worker threads take the newest request first (Type.LIFO), download a URL into the cache folder
 * (or read a local path), decode it to about the view's size and keep it in a memory cache; the
 * bitmap is set on the ImageView on the main thread, after the placeholder shown meanwhile. A view
 * that was handed a newer request meanwhile keeps that one.
 */
package com.pudding.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class ImageLoader {

    public enum Type {
        LIFO
    }

    private static ImageLoader sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final LinkedBlockingDeque<Runnable> mTasks = new LinkedBlockingDeque<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> mRequests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private ImageLoader(int threads) {
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        for (int i = 0; i < Math.max(1, threads); i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            mTasks.takeFirst().run();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "ImageLoader-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** The first call sets the number of worker threads. */
    public static synchronized ImageLoader getInstance(int threads, Type type) {
        if (sInstance == null) {
            sInstance = new ImageLoader(threads);
        }
        return sInstance;
    }

    public void loadImage(String path, ImageView imageView, boolean fromNet) {
        loadImage(null, path, imageView, fromNet, null, 0);
    }

    public void loadImage(ImageRequestListener listener, String path, ImageView imageView, boolean fromNet) {
        loadImage(listener, path, imageView, fromNet, null, 0);
    }

    public void loadImage(String path, ImageView imageView, boolean fromNet, Drawable placeholder, int mode) {
        loadImage(null, path, imageView, fromNet, placeholder, mode);
    }

    /**
     * fromNet: path is a URL to download (else a local file path). mode is the caller's display
     * mode (always 1 in this project); the stand-in shows every image the same way.
     */
    public void loadImage(final ImageRequestListener listener, final String path, final ImageView imageView,
                          final boolean fromNet, final Drawable placeholder, int mode) {
        mRequests.put(imageView, String.valueOf(path));
        final Context context = imageView.getContext();
        final File file = TextUtils.isEmpty(path) ? null : fromNet ? cacheFile(context, path) : new File(path);
        Bitmap cached = TextUtils.isEmpty(path) ? null : mMemoryCache.get(path);
        if (cached != null) {
            deliver(listener, path, imageView, placeholder, file, cached);
            return;
        }
        if (placeholder != null) {
            imageView.setImageDrawable(placeholder);
        }
        final int[] size = targetSize(imageView);
        mTasks.addFirst(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (file != null) {
                        if (fromNet) {
                            download(path, file);
                        }
                        bitmap = decode(file, size[0], size[1]);
                    }
                } catch (Exception e) {
                    Log.e("ImageLoader", "cannot load " + path + ": " + e);
                }
                if (bitmap != null) {
                    mMemoryCache.put(path, bitmap);
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, path, imageView, placeholder, file, result);
                    }
                });
            }
        });
    }

    private void deliver(ImageRequestListener listener, String path, ImageView imageView, Drawable placeholder,
                         File file, Bitmap bitmap) {
        if (!String.valueOf(path).equals(mRequests.get(imageView))) {
            return;
        }
        mRequests.remove(imageView);
        if (bitmap == null) {
            if ((listener == null || !listener.onLoadFailed(placeholder)) && placeholder != null) {
                imageView.setImageDrawable(placeholder);
            }
        } else if (listener == null || !listener.onResourceReady(file.getAbsolutePath(), bitmap)) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static File cacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "imageloader");
        dir.mkdirs();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (Exception e) {
            return new File(dir, Integer.toHexString(url.hashCode()));
        }
    }

    private static void download(String url, File file) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        File part = File.createTempFile("part", null, file.getParentFile());
        InputStream in = connection.getInputStream();
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot write " + file);
        }
    }

    /** The view's size once laid out, else its fixed layout size, else the screen's. */
    private static int[] targetSize(ImageView view) {
        DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = view.getWidth() > 0 ? view.getWidth() : params != null && params.width > 0 ? params.width : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : params != null && params.height > 0 ? params.height : metrics.heightPixels;
        return new int[]{width, height};
    }

    private static Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
