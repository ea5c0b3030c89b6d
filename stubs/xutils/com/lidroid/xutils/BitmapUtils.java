// Stand-in for xUtils 2: loads images from http(s) URLs or local file paths on background
// threads, scales them down to the configured maximum size, keeps them in a small in-memory
// LruCache, and shows them on the main thread in an ImageView (any other View gets the image as
// its background), with the configured loading and failure images.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
    // The uri each view was last asked to show, so a late result for a recycled view is dropped.
    private final Map<View, String> boundUris = new WeakHashMap<View, String>();
    private final List<Runnable> pausedTasks = new ArrayList<Runnable>();
    private boolean paused;
    private int loadingImageId;
    private int failedImageId;
    private int maxWidth;
    private int maxHeight;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    // cachePath is accepted but unused: this stand-in caches in memory only.
    public BitmapUtils(Context context, String cachePath) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
        int cacheKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, 16 * 1024);
        memoryCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImageId = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        failedImageId = resId;
        return this;
    }

    // A value of 0 or less means no limit on that side.
    public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    // Must be called on the main thread.
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        boundUris.put(container, uri);
        final int failedId = failedImageId;
        if (uri == null || uri.length() == 0) {
            showFailed(container, uri, callBack, failedId);
            return;
        }
        final int width = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
        final int height = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;
        final String key = uri + "#" + width + "x" + height;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            showLoaded(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        if (loadingImageId != 0) {
            setDrawable(container, context.getResources().getDrawable(loadingImageId));
        }
        final Runnable load = () -> {
            final Bitmap bitmap = loadBitmap(uri, width, height);
            mainHandler.post(() -> {
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                if (!uri.equals(boundUris.get(container))) {
                    return;
                }
                if (bitmap != null) {
                    showLoaded(container, uri, bitmap, BitmapLoadFrom.URI, callBack);
                } else {
                    showFailed(container, uri, callBack, failedId);
                }
            });
        };
        if (paused) {
            pausedTasks.add(() -> {
                if (uri.equals(boundUris.get(container))) {
                    EXECUTOR.execute(load);
                }
            });
        } else {
            EXECUTOR.execute(load);
        }
    }

    // Called by PauseOnScrollListener on the main thread: loads requested from now on wait for
    // resumeTask(); loads already running finish normally.
    public void pauseTask() {
        paused = true;
    }

    public void resumeTask() {
        paused = false;
        List<Runnable> tasks = new ArrayList<Runnable>(pausedTasks);
        pausedTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    private <T extends View> void showLoaded(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
            BitmapLoadCallBack<T> callBack) {
        // With a callback, this stub calls only onLoadCompleted or onLoadFailed; xUtils also calls
        // the callback's onPreLoad, onLoadStarted and onLoading while a load runs, which never
        // happens here.
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, displayConfig, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void showFailed(T container, String uri, BitmapLoadCallBack<T> callBack, int failedId) {
        Drawable failed = failedId != 0 ? context.getResources().getDrawable(failedId) : null;
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, failed);
        } else if (failed != null) {
            setDrawable(container, failed);
        }
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }

    // Runs on a background thread; returns null if the image cannot be read or decoded.
    private static Bitmap loadBitmap(String uri, int maxWidth, int maxHeight) {
        try {
            byte[] data;
            // A uri starting with assets/ is read below as a file path, so it fails and shows the
            // failure image; xUtils loads such a uri from the app's assets instead.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                try {
                    if (conn.getResponseCode() / 100 != 2) {
                        return null;
                    }
                    data = readAll(conn.getInputStream());
                } finally {
                    conn.disconnect();
                }
            } else {
                String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
                data = readAll(new FileInputStream(path));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
