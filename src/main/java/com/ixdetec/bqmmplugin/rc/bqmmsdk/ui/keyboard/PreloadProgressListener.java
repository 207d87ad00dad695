/*
 * Reflects EmojiManager download task changes on the preload button of one FacePageFragment. Tasks
 * for other packages are ignored. While downloading, the button is disabled and shows a
 * percentage; when done it is re-enabled; on failure it returns to the normal download state.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

import java.lang.ref.WeakReference;

class PreloadProgressListener extends TaskObserver {

    /**
     * Held weakly so the observer does not keep the fragment reachable; once the reference is
     * cleared, updates are dropped.
     */
    WeakReference<FacePageFragment> fragmentRef = null;

    PreloadProgressListener(FacePageFragment fragment) {
        this.fragmentRef = new WeakReference<FacePageFragment>(fragment);
    }

    float downloadProgress;

    @Override
    public void onTaskChanged(DownloadTask task) {

        if (fragmentRef != null && fragmentRef.get() != null) {
            FacePageFragment fragment = fragmentRef.get();
            // Requires the fragment's emojiPackage to be set, which happens in loadData.
            if (task.getEmojiPackage().getGuid().equals(fragment.emojiPackage.getGuid())) {
                if (task.state.equals(DownloadState.DOWNLOADING)) {
                    fragment.preloadButton.setEnabled(false);
                    fragment.preloadButton.setState(DownloadButton.STATE_DOWNLOADING);
                    fragment.preloadButton.setTextColor(ResourceHelper.getColor("bqmm_preload_button_text_color_download", 0xFFFFFFFF));
                    downloadProgress = task.getProgress() / task.getTotal();
                    // The ratio is scaled to a whole percent; for example, 0.456 becomes 46.
                    fragment.preloadButton.updateProgress(DownloadStrings.downloadingText, Math.round(downloadProgress * 100));
                } else if (task.state.equals(DownloadState.DONE)) {
                    // On completion only the enabled flag changes; the text and state stay as the
                    // last progress update left them.
                    fragment.preloadButton.setEnabled(true);
                } else if (task.state.equals(DownloadState.FAIL)) {
                    fragment.preloadButton.setState(DownloadButton.STATE_NORMAL);
                    fragment.preloadButton.setCurrentText("下载");
                    fragment.preloadButton.setEnabled(true);
                }
            }
        }
    }
}
