package com.ixdetec.bqmmplugin.rc.bqmmsdk.net;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task.ImageDownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the image downloads of package and emoji downloads, a few at a time.
 */
public class DownloadScheduler {

    private static DownloadScheduler instance;

    /**
     * Three threads; further tasks wait in the executor's unbounded queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Lazily made singleton; synchronized, so concurrent first calls share one executor.
     */
    public static synchronized DownloadScheduler getInstance() {
        if (instance == null) {
            instance = new DownloadScheduler();
        }
        return instance;
    }

    public void submit(ImageDownloadTask task) {
        executor.execute(task);
    }
}
