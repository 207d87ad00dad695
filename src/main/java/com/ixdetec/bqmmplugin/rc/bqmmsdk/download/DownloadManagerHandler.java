/*
 * Runs on the main looper and receives the results that package, zip and thumbnail tasks send to
 * the manager's handler. Code 10 is a finished package, 11 a finished thumbnail job and 14 a
 * failed task. Code 10 reports and broadcasts before freeing the slot; 14 only frees it.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.sop.api.client.core.open.statistics.DownloadReporter;

class DownloadManagerHandler extends Handler{
    final DownloadManager manager;

    DownloadManagerHandler(DownloadManager m, Looper l) {
        super(l);
        manager = m;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            //当download Task 完成后，下一个任务便加入进来执行
        case 10: {
            DownloadTask task = (DownloadTask) msg.obj;
            // An empty guid skips the download report, but the broadcast and onTaskFinished still
            // run.
            if (!(TextUtils.isEmpty(task.getEmojiPackage().getGuid()))) {
            DownloadReporter.report(task.getEmojiPackage().getGuid(), "download");
            }
            manager.broadcastPackageAdded(task.getEmojiPackage().getGuid(), task.getEmojiPackage());
            manager.onTaskFinished(task);
            break;
        }
        case 11: {
            ThumbnailJob job = (ThumbnailJob) msg.obj;
            manager.notifyThumbnailsDone(job);
            break;
        }
        // A failed task is not reported or broadcast; it only releases its slot so the next queued
        // task can start.
        case 14: {
            DownloadTask task = (DownloadTask) msg.obj;
            manager.onTaskFinished(task);
        }
        }
    };
}
