/*
 * Downloads images into a cache folder on a three-thread pool and hands the callback the local
 * path. Each request becomes a Job that is queued by priority and then by arrival order. A Job
 * computes the cache file from the url, downloads it only when the file is missing (under a lock
 * per url text), saves an ImageRecord with stance CACHE, and then calls onSuccess. clearCache
 * deletes the files and records those downloads produced.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.image;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Image file cache: a url is downloaded once into the cache folder (recorded as an
 * {@link ImageRecord} with stance CACHE) and its path handed to the callback, on a worker thread.
 * Higher priorities are served first.
 */
public final class ImageManager {

    /**
     * The subfolder name passed to CacheFileUtils.getCacheFile, under the app's cache location.
     */
    private static final String CACHE_DIR = "bqmm_image_cache";
    /**
     * Gives each job an increasing number, so equal priorities run in the order they were
     * enqueued.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();
    /**
     * Core and maximum sizes are both 3 and the queue is unbounded, so the pool never grows past
     * three threads and extra jobs wait in priority order. While fewer than three threads exist, a
     * new job goes straight to a new thread and skips the ordering.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    private ImageManager() {
    }

    /**
     * Always enqueues at priority 0, the default level.
     */
    public static void enqueueDownload(String url, String displayId, DownloadCallback callback,
                                       String emojiGuid, String packageGuid) {
        enqueueDownloadWithPriority(url, displayId, 0, callback);
    }

    /**
     * A larger priority runs earlier among queued jobs. For example, a job at 5 is taken before
     * one at 0 that was queued first.
     */
    public static void enqueueDownloadWithPriority(final String url, String displayId, int priority,
                                                   final DownloadCallback callback) {
        EXECUTOR.execute(new Job(priority, SEQUENCE.incrementAndGet(), url, callback));
    }

    /**
     * Deletes the cached files and their records.
     */
    public static void clearCache() {
        // Each listed file is deleted if it has a path, and then all listed records are removed,
        // including ones whose file was already gone.
        EmojiDao dao = EmojiDao.getInstance();
        List<ImageRecord> records = dao.findCachedImageRecords();
        for (ImageRecord record : records) {
            if (record.getPath() != null) {
                new File(record.getPath()).delete();
            }
        }
        dao.deleteObjects(records);
    }

    /**
     * The file name is the hex of url.hashCode() plus "_" plus the url length. A url of length 20
     * whose hash is 255 maps to "ff_20", and a negative hash such as -1 gives "ffffffff".
     */
    static File cacheFile(String url) {
        Context context = BQMM.getInstance().getApplicationContext();
        File dir = CacheFileUtils.getCacheFile(context, CACHE_DIR);
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    private static final class Job implements Runnable, Comparable<Job> {
        final int priority;
        final long sequence;
        final String url;
        final DownloadCallback callback;

        Job(int priority, long sequence, String url, DownloadCallback callback) {
            this.priority = priority;
            this.sequence = sequence;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null url reports failure at once, before any file or lock is touched.
            if (url == null) {
                callback.onFailure();
                return;
            }
            File file = cacheFile(url);
            // intern() makes equal url texts share one lock, so two jobs for the same url run one
            // after the other, and the second finds the file and skips the download.
            synchronized (url.intern()) {
            // An existing file counts as cached. No download happens and no new record is saved.
            if (!file.exists()) {
                if (!ImageDownloader.download(url, file.getParentFile(), file.getName())) {
                    callback.onFailure();
                    return;
                }
                ImageRecord record = new ImageRecord();
                record.setUrlHash(url.hashCode());
                record.setUrl(url);
                record.setPath(file.getAbsolutePath());
                record.setStance("CACHE");
                EmojiDao.getInstance().saveImageRecord(record);
            }
            }
            // Reached both after a fresh download and when the file was already there. It runs
            // outside the lock, so callbacks for the same url do not wait on each other.
            callback.onSuccess(file.getAbsolutePath());
        }

        @Override
        public int compareTo(Job other) {
            // A higher priority compares as smaller, so PriorityBlockingQueue, which takes the
            // smallest first, serves it first. For example, 5 against 0 returns -1.
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            // With equal priority, the lower sequence number, meaning the earlier enqueue, comes
            // first, which keeps same-priority jobs in FIFO order.
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
    }
}
