/*
 * Coordinates image fetching. fetchImage answers from the memory cache or enqueues a download,
 * downloads are decoded on an eight-thread pool, and results return here as messages on the main
 * looper. The pending map groups listeners by downloaded file path so one decode serves them all.
 * Message 200 delivers a decoded drawable, 201 reports a failed decode to retry or give up, and
 * 202 reports a failed download for one listener.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.ImageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderHandler extends Handler {

    static final ImageLoaderHandler instance = new ImageLoaderHandler();

    static final ExecutorService downloadExecutor = Executors.newFixedThreadPool(8);

    /**
     * Guarded by synchronizing on the map itself, because pool threads and the main thread both
     * use it.
     */
    static final Map<String,List<ImageLoadListener>> pendingCallbacks = new HashMap<>();

    public ImageLoaderHandler() {
        super(Looper.getMainLooper());
    }

    public static ImageLoaderRequest load(ImageView imageView) {
        return new ImageLoaderRequest(imageView);
    }

    public static Drawable getCachedDrawable(String url) {
        return BQMMBitmapCache.getInstance().getDrawable(url);
    }

    /**
     * A cache hit calls onLoaded immediately on the caller's thread. A miss calls back later on
     * the main thread.
     */
    public static void fetchImage(final String url, final String displayId, int priority, final ImageLoadListener listener) {
        Drawable d = getCachedDrawable(url);
        if (d != null) {
            listener.onLoaded(d);
        } else {
            ImageManager.enqueueDownloadWithPriority(url, displayId, priority, new ImageDownloadCallback(listener,url));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 202:
                ImageLoadListener callback = (ImageLoadListener) msg.obj;
                callback.onFailed();
                break;

            case 200:
                ImageLoadTask loadTask = (ImageLoadTask) msg.obj;
                synchronized (pendingCallbacks) {
                    List<ImageLoadListener> loadListeners = pendingCallbacks.get(loadTask.url);
                    for (ImageLoadListener listener : loadListeners) {
                        listener.onLoaded(loadTask.drawable);
                    }
                    // The entry is removed after delivery, so a later download of the same path
                    // starts a fresh decode.
                    pendingCallbacks.remove(loadTask.url);
                }
                break;

            case 201:
                ImageLoadTask retryTask = (ImageLoadTask) msg.obj;
                // A task that has run four times (retry count 3) fails every listener waiting on
                // its path.
                if (retryTask.retryCount < 3) {
                    downloadExecutor.execute(retryTask);
                } else {
                    synchronized (pendingCallbacks) {
                        List<ImageLoadListener> callbacks = pendingCallbacks.get(retryTask.url);
                        for (ImageLoadListener listener : callbacks) {
                            listener.onFailed();
                        }
                        pendingCallbacks.remove(retryTask.url);
                    }
                }
        }
    }
}
