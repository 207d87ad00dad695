/*
 * Receives the package detail that DownloadManager.fetchPackageDetail asks for. A success code
 * fills the task's emoji list and starts its image downloads on the manager's handler. A
 * non-success code or a transport error takes the same failure path: status reset, state FAIL
 * published to observers, and onTaskFinished called directly, so the manager slot is freed without
 * a handler message.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.List;

class PackageDetailCallback implements
        TypedResponseCallback<EmoticonPackage> {
    final DownloadManager manager;
    final PackageDownloadTask task;

    PackageDetailCallback(DownloadManager m, PackageDownloadTask t) {
        manager = m;
        task = t;
    }

    @Override
    public void onSuccess(ApiResponse<EmoticonPackage> response) {
        // A response can arrive yet carry a failure code, so the code is checked before the data
        // is read.
        if (response.getCode().intValue() == ResponseCode.SUCCESS) {
            List<Emoji> list = EmojiConverter
                    .toEmojiList(response.getData().getEmoticions());
            // accept the update
            task.state = DownloadState.DOWNLOADING;
            task.getEmojiPackage().setEmojis(list);
            // The task stays in downloadingTasks until its handler sends 10 or 14 back to the
            // manager.
            task.start(manager.handler);
        } else {
            KJLoger.debug("errorcode="+response.getCode()+" when getPackageDetail");
            // The status string is kept exactly as written here and in the handlers, since other
            // code compares against it.
            DownloadStatusReporter.getInstance().updateStatus(task.getEmojiPackage().getGuid(), "nomal");
            task.state = DownloadState.FAIL;
            DownloadNotifier.getInstance().publish(task);
            manager.onTaskFinished(task);
        }
    }

    @Override
    public void onError(Throwable e) {
        KJLoger.debug("onError when getPackageDetail"+e.toString());
        DownloadStatusReporter.getInstance().updateStatus(task.getEmojiPackage().getGuid(), "nomal");
        task.state = DownloadState.FAIL;
        DownloadNotifier.getInstance().publish(task);
        manager.onTaskFinished(task);
    }
}
