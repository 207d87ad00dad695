/*
 * Receives download task changes from EmojiManager, which the tab registers it with in
 * onTableSelected, and copies them onto the matching recommended package and its page. The package
 * is found by guid in recommendPackages, and tasks for other packages are ignored. Downstate "2"
 * with a progress fraction means downloading, "1" means done and "0" means failed; -1 marks that
 * no progress is known.
 */
package com.ixdetec.bqmmplugin.emoji;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;

import java.lang.ref.WeakReference;

class DownloadStateListener extends TaskObserver {
    /**
     * Weak so the manager's registration does not keep a discarded tab alive; once the tab is
     * collected, changes are dropped.
     */
    WeakReference<RecommendEmoticonTab> ownerRef = null;

    DownloadStateListener(RecommendEmoticonTab owner){
        ownerRef = new WeakReference<RecommendEmoticonTab>(owner);
    }

    @Override
    public void onTaskChanged(DownloadTask task) {
        if (ownerRef == null || ownerRef.get() == null) return;

        RecommendEmoticonTab owner = ownerRef.get();

        int index = owner.indexOfPackage(task.getEmojiPackage().getGuid());
        if (index != -1) {
            if (task.state.equals(DownloadState.DOWNLOADING)) {
                // The ratio of the task's progress to its total; the button later multiplies it by
                // 100 and rounds it for display.
                float progress = task.getProgress() / task.getTotal();

                owner.recommendPackages.get(index).setDownloadpro(progress);
                owner.recommendPackages.get(index).setDownstate("2");
                owner.updateDownloadItem(index, task, true, progress);

            } else if (task.state.equals(DownloadState.DONE)) {
                owner.recommendPackages.get(index).setDownstate("1");
                owner.recommendPackages.get(index).setDownloadpro(-1);

                owner.updateDownloadItem(index, task, false, -1);

            } else if (task.state.equals(DownloadState.FAIL)) {
                owner.recommendPackages.get(index).setDownstate("0");
                owner.recommendPackages.get(index).setDownloadpro(-1);

                owner.updateDownloadItem(index, task, false, -1);
            }
        }
    }

}
