package com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one url into dir/name, runs the post tasks after a success, then tells the handler:
 * 8 on success, 9 on failure (message 15 with the file as obj is sent too, for retrying callers).
 */
public class ImageDownloadTask implements Runnable {

    private final Handler handler;
    private final String url;
    private final File dir;
    private final String name;
    /**
     * Never null: setPostTasks turns null into an empty list.
     */
    private List<Runnable> postTasks = new ArrayList<Runnable>();

    public ImageDownloadTask(Handler handler, String url, File dir, String name) {
        this.handler = handler;
        this.url = url;
        this.dir = dir;
        this.name = name;
    }

    public void setPostTasks(List<Runnable> postTasks) {
        this.postTasks = postTasks == null ? new ArrayList<Runnable>() : postTasks;
    }

    @Override
    public void run() {
        boolean ok = ImageDownloader.download(url, dir, name);
        if (ok) {
            // Post tasks run on this thread before message 8 is sent, so the handler sees their
            // effects. An exception in one skips the tasks after it and message 8.
            for (Runnable task : postTasks) {
                task.run();
            }
            handler.sendEmptyMessage(8);
        } else {
            // A failure sends two messages: 9, then 15 with the target file.
            handler.sendEmptyMessage(9);
            Message m = handler.obtainMessage(15, new File(dir, name));
            handler.sendMessage(m);
        }
    }
}
