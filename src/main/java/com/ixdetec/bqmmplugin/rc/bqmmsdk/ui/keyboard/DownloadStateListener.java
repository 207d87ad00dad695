/*
 * Observes EmojiManager download tasks while the fragment is resumed and mirrors each task's state
 * onto the matching entry of downloadPackages and its item view. The fragment is held weakly, so a
 * running download does not keep a discarded fragment reachable. Tasks whose package is not in
 * downloadPackages are ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;

import java.lang.ref.WeakReference;

class DownloadStateListener extends TaskObserver {

    WeakReference<RecommendPackageFragment> fragmentRef = null;

    DownloadStateListener(RecommendPackageFragment fragment) {
        fragmentRef = new WeakReference<RecommendPackageFragment>(fragment);
    }

    @Override
    public void onTaskChanged(DownloadTask task) {
        // Returns quietly once the fragment has been collected.
        if (fragmentRef == null || fragmentRef.get() == null)
            return;

        RecommendPackageFragment fragment = fragmentRef.get();
        int i = fragment.indexOfPackage(task.getEmojiPackage().getGuid());
        // -1 means the task's package is not among the uninstalled recommended packages shown
        // here.
        if (i == -1) {
            return;
        }

        if (task.state.equals(DownloadState.DOWNLOADING)) {

            // update progress ui
            float progress = task.getProgress() / task.getTotal();
            // The same index i is passed to updateItemProgress, which uses it on itemViews, so
            // both lists must stay in the order renderPackages built them.
            fragment.downloadPackages.get(i).setDownloadpro(progress);
            fragment.downloadPackages.get(i).setDownstate("2");// 0下载,1已下载,2下载中
            fragment.updateItemProgress(i, task, true, progress);
        } else if (task.state.equals(DownloadState.DONE)) {

            fragment.downloadPackages.get(i).setDownstate("1");// 0下载,1已下载,2下载中
            // renderPackages treats a progress of -1 as no value to display.
            fragment.downloadPackages.get(i).setDownloadpro((float) -1);
            fragment.updateItemProgress(i, task, false, -1f);
        } else if (task.state.equals(DownloadState.FAIL)) {

            // A failed download returns to the downloadable state so the button can be tapped
            // again.
            fragment.downloadPackages.get(i).setDownstate("0");// 0下载,1已下载,2下载中
            fragment.downloadPackages.get(i).setDownloadpro((float) -1);
            fragment.updateItemProgress(i, task, false, -1f);
        }
    }

}
