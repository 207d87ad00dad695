/*
 * Updates one emoji package entry in an EmojiPackageList whenever a download task reports a
 * change, then asks the list to redraw that package's download button. The list is held weakly, so
 * an observer that outlives its list does nothing. A package whose guid the list cannot locate is
 * also ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;

import java.lang.ref.WeakReference;

// Mirrors download task progress into the package list and its download buttons.
class PackageListCallback extends TaskObserver {
    WeakReference<EmojiPackageList> listRef = null;

    PackageListCallback(EmojiPackageList list) {
        listRef = new WeakReference(list);
    }

    @Override
    public void onTaskChanged(DownloadTask task) {
        if (listRef != null && listRef.get() != null) {
            EmojiPackageList list = listRef.get();
            if (list.adapter != null) {
                // Position is encoded as "categoryIndex@packageIndex"
                String position = list.findPackagePosition(task.getEmojiPackage().getGuid());
                if (position != null) {
                    // The position string is split twice, once for each index; for "1@3" this
                    // gives category 1 and package 3.
                    int categoryidx = Integer.valueOf(position.split("@")[0]);
                    int packageidx = Integer.valueOf(position.split("@")[1]);
                    // Each state writes a download state string to the package and passes the same
                    // progress value to the button, so the model and the view agree. The strings
                    // are 2 while downloading, 1 when done and 0 on failure.
                    if (task.state.equals(DownloadState.DOWNLOADING)) {
                        float progress = task.getProgress() / task.getTotal();
                        // A task with no progress yet is reported as -1, the same value used for
                        // done and failed tasks, rather than as 0.
                        if(task.getProgress() == 0)
                            progress = -1;
                        list.categories.get(categoryidx).getEmojiPackages().get(packageidx).setDownloadpro(progress);
                        list.categories.get(categoryidx).getEmojiPackages().get(packageidx).setDownstate("2");
                        list.updateDownloadButton(categoryidx, packageidx, task, true, progress);

                    } else if (task.state.equals(DownloadState.DONE)) {
                        list.categories.get(categoryidx).getEmojiPackages().get(packageidx).setDownstate("1");
                        list.categories.get(categoryidx).getEmojiPackages().get(packageidx).setDownloadpro(-1);
                        list.updateDownloadButton(categoryidx, packageidx, task, false, -1);

                    } else if (task.state.equals(DownloadState.FAIL)) {
                        list.categories.get(categoryidx).getEmojiPackages().get(packageidx).setDownstate("0");
                        list.categories.get(categoryidx).getEmojiPackages().get(packageidx).setDownloadpro(-1);
                        list.updateDownloadButton(categoryidx, packageidx, task, false, -1);
                    }
                }
            }
        }
    }

}
