/*
 * Downloads a package as a single zip and unpacks it. start builds a fresh request for the zip,
 * whose finished download is followed by a PackageUnzipTask; both report to a PackageZipHandler on
 * the main looper. A failed file comes back as code 15, and the task then deletes it and retries
 * or gives up with code 14.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.DownloadScheduler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task.ImageDownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task.PackageUnzipTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageZipTask extends DownloadTask {

    private Handler handler;
    /**
     * Counts restarts made by onDownloadFailed; it is never reset, so it covers the task's whole
     * lifetime.
     */
    private int retryCount = 0;
    private Context context = BQMM.getInstance().getApplicationContext();

    private Handler uiHandler = new PackageZipHandler(this, context.getMainLooper());

    static void saveEmojiPackage(EmojiPackage pkg) {
        EmojiDao dao = EmojiDao.getInstance();
        dao.saveEmojiPackage(pkg);
    }

    /**
     * The target handler is set only in start, so start must run before this is called.
     */
    final void sendMessage(PackageZipTask t, int what) {
        Message m = handler.obtainMessage();
        m.what = what;
        m.obj = t;
        handler.sendMessage(m);
    }

    public void start(Handler h) {
        this.handler = h;
        File cacheDir = CacheFileUtils.getCacheFile(
                BQMM.getInstance().getApplicationContext(), buildCachePath(getEmojiPackage().getGuid()));
        // The current time in the query makes every start, retries included, build a different
        // URL.
        String url = "https://emoji-cdn.example/" + getEmojiPackage().getGuid() + ".zip?timestamp=" + System.currentTimeMillis();
        long size = CacheFileUtils.getFileSize(cacheDir);
        // clear the package cache once it grows beyond 20 MB
        if (size > 20971520L) {
            KJLoger.debug(cacheDir + " size has exceed limit." + size);
            CacheFileUtils.clearFile(cacheDir, false);
        }
        String filename = getEmojiPackage().getGuid()+".zip";
        ImageDownloadTask task = new ImageDownloadTask(uiHandler, url, cacheDir, filename);
        // The unzip step runs as a post task of the download, so it starts only after the zip file
        // has been fetched.
        PackageUnzipTask zipTask = new PackageUnzipTask(uiHandler, cacheDir, getEmojiPackage().getGuid());
        List<Runnable> tasks = new ArrayList<Runnable>();
        tasks.add(zipTask);
        task.setPostTasks(tasks);
        DownloadScheduler.getInstance().submit(task);
    }

    void onDownloadFailed(File file) {
        // Counts 0, 1 and 2 each allow one more start, so three retries follow the first failure
        // and the fourth failure sends 14.
        if (retryCount <= 2) {
            retryCount++;
            // The partial file is deleted before retrying so the next attempt writes the same file
            // name afresh.
            file.delete();
            start(handler);
        } else {
            file.delete();
            sendMessage(this, 14);
        }
    }

    private String buildCachePath(String packageId) {
        return "mmemoji_cache" + File.separator + packageId;
    }
}
