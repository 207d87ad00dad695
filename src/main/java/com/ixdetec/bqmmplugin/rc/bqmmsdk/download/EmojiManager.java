package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiLoadCallback;

import java.util.List;
import java.util.Observer;

/**
 * Entry point of the downloads: starts a package download or the download of single emojis
 * through {@link DownloadManager}, and registers the observers told about task progress
 * ({@link DownloadNotifier}). The alias names are the same calls under the names callers use.
 */
public class EmojiManager {

    private static EmojiManager instance;
    /**
     * Source of unique job ids, changed only under the EmojiManager.class lock.
     */
    private static int jobCount;

    /**
     * Lazily made singleton; synchronized, so concurrent first calls share one instance.
     */
    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * Downloads the package's icon and images into its folder, fetching its emoji list first when
     * it has none, then stores it.
     */
    public void downloadPackage(EmojiPackage emojiPackage) {
        // Each call makes a new task, even for a package already downloading.
        PackageDownloadTask task = new PackageDownloadTask();
        task.setEmojiPackage(emojiPackage);
        // The state is set before the task is handed to DownloadManager.
        task.state = DownloadState.DOWNLOADING;
        DownloadManager.getInstance().startDownload(task);
    }

    /**
     * Same as downloadPackage.
     */
    public void startDownload(EmojiPackage emojiPackage) {
        downloadPackage(emojiPackage);
    }

    public void addPackage(EmojiPackage emojiPackage) {
        downloadPackage(emojiPackage);
    }

    public void savePackage(EmojiPackage emojiPackage) {
        downloadPackage(emojiPackage);
    }

    public void updatePackage(EmojiPackage emojiPackage) {
        downloadPackage(emojiPackage);
    }

    /**
     * Downloads thumbnail and image of each emoji; the callback gets the same emojis with their
     * local paths once all downloads ended.
     */
    public void downloadEmojis(List<Emoji> emojis, EmojiLoadCallback callback) {
        ThumbnailJob job = new ThumbnailJob();
        job.setEmojis(emojis);
        // Uses the class lock, the same one as getInstance, so no two jobs get the same id; e.g.
        // the third job is "emojis_3".
        synchronized (EmojiManager.class) {
            job.setPackageId("emojis_" + (++jobCount));
        }
        DownloadManager.getInstance().downloadThumbnails(job, callback);
    }

    /**
     * Observers are held by the shared DownloadNotifier and stay registered until removeListener.
     */
    public void addListener(Observer observer) {
        DownloadNotifier.getInstance().addObserver(observer);
    }

    public void addStateListener(Observer observer) {
        addListener(observer);
    }

    public void addTaskObserver(Observer observer) {
        addListener(observer);
    }

    public void addDownloadListener(Observer observer) {
        addListener(observer);
    }

    public void registerObserver(Observer observer) {
        addListener(observer);
    }

    public void removeListener(Observer observer) {
        DownloadNotifier.getInstance().deleteObserver(observer);
    }

    public void removeTaskObserver(Observer observer) {
        removeListener(observer);
    }

    public void removeDownloadListener(Observer observer) {
        removeListener(observer);
    }

    public void unregisterObserver(Observer observer) {
        removeListener(observer);
    }
}
