/*
 * Handles results for one zip package download on the main looper. Code 8 counts one finished step
 * while the task is DOWNLOADING; when progress equals total, the package is saved, its state
 * becomes DONE and code 10 goes to the manager. Unlike the per-image flow, nothing is published to
 * DownloadNotifier here. Code 15 carries the failed File and passes it to onDownloadFailed.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;

import java.io.File;

class PackageZipHandler extends Handler {
    final PackageZipTask task;

    PackageZipHandler(PackageZipTask t, Looper l) {
        super(l);
        task = t;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 8: {
            if (task.state.equals(DownloadState.DOWNLOADING)) {
                task.setProgress(task.getProgress() + 1f);
                // Completion relies on total having been set on the task; progress only ever rises
                // by 1f.
                if (task.getProgress() == task.getTotal()) {
                    PackageZipTask.saveEmojiPackage(task.getEmojiPackage());
                    DownloadStatusReporter.getInstance().updateStatus(task.getEmojiPackage().getGuid(), "nomal");
                    task.state = DownloadState.DONE;
                    task.sendMessage(task,
                            10);
                }
            }
            break;
        }
        case 15: {
            File file = (File)msg.obj;
            task.onDownloadFailed(file);
            break;
        }
        }
    };
}
