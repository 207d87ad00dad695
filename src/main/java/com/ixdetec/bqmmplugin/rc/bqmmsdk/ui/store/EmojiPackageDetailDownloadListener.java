/*
 * Observes download tasks and mirrors the task for the package shown on EmojiPackageDetail onto
 * that page's downloadButton. Tasks for other packages are ignored by comparing guids. DOWNLOADING
 * disables the button and shows a percentage. DONE shows the downloaded look, keeps the button
 * disabled and sets the package's downstate to "1". FAIL restores the enabled download look. Any
 * other state leaves the button untouched.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.graphics.Color;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

class EmojiPackageDetailDownloadListener extends TaskObserver {
    final EmojiPackageDetail packageDetail;

    EmojiPackageDetailDownloadListener(EmojiPackageDetail packageDetail) {
        this.packageDetail = packageDetail;
    }

    /**
     * Holds the last computed download fraction, which lies between 0 and 1 while progress does
     * not exceed total. It is reset to 0 on DONE.
     */
    private float progress;

    @Override
    public void onTaskChanged(DownloadTask task) {
        // The guid check keeps updates from other packages' tasks off this page's button.
        if (!task.getEmojiPackage().getGuid()
                .equals(packageDetail.emojiPackage.getGuid())) {
            return;
        }

        if (task.state.equals(DownloadState.DOWNLOADING)) {
            packageDetail.downloadButton.setEnabled(false);
            packageDetail.downloadButton.setState(DownloadButton.STATE_DOWNLOADING);

            // The fraction is turned into a whole percent for the label with Math.round(progress *
            // 100f). A fraction of 0.254 shows 25.
            progress = task.getProgress() / task.getTotal();
            packageDetail.downloadButton.setProgressText(DownloadStrings.DOWNLOADING, Math.round(progress * 100f));
            packageDetail.downloadButton
                    .setBackgroundProgressColor(ResourceHelper.getColor(
                            "bqmm_emoji_package_detail_download_button_progress_color",
                            0));
            packageDetail.downloadButton
                    .setBackgroundSecondColor(ResourceHelper
                            .getColor(
                                    "bqmm_emoji_package_detail_download_button_progress_background_color",
                                    Color.TRANSPARENT));
        } else if (task.state.equals(DownloadState.DONE)) {
            progress = 0f;
            packageDetail.downloadButton.setProgressText(DownloadStrings.PROGRESS_RESET, 0f);
            packageDetail.downloadButton.setCurrentText(DownloadStrings.DOWNLOADED);
            packageDetail.downloadButton
                    .setTextColor(ResourceHelper.getColor(
                            "bqmm_download_button_text_color_downloaded",
                            -4408132));
            packageDetail.downloadButton
                    .setStockColor(ResourceHelper.getColor(
                            "bqmm_download_button_border_color_downloaded",
                            -4408132));
            packageDetail.downloadButton
                    .setBackgroundColor(ResourceHelper.getColor(
                            "bqmm_download_button_background_color_downloaded",
                            Color.WHITE));
            // The button returns to STATE_NORMAL but stays disabled, so it cannot start a second
            // download. Downstate "1" matches the value BannerClickListener sets when the package
            // is found in the local database.
            packageDetail.downloadButton.setState(DownloadButton.STATE_NORMAL);
            packageDetail.downloadButton.setEnabled(false);
            packageDetail.emojiPackage.setDownstate("1");

        } else if (task.state.equals(DownloadState.FAIL)) {
            // A failed download re-enables the button with the same colours that
            // PackageDetailDownloadClickListener applies, so the user can retry.
            packageDetail.downloadButton.setState(DownloadButton.STATE_NORMAL);
            packageDetail.downloadButton.setCurrentText("下载");
            packageDetail.downloadButton
                    .setTextColor(ResourceHelper.getColor(
                            "bqmm_download_button_text_color_download",
                            -13186378));
            packageDetail.downloadButton
                    .setStockColor(ResourceHelper.getColor(
                            "bqmm_download_button_border_color_download",
                            -4408132));
            packageDetail.downloadButton
                    .setBackgroundColor(ResourceHelper.getColor(
                            "bqmm_download_button_background_color_download",
                            Color.TRANSPARENT));

            packageDetail.downloadButton.setEnabled(true);
        }
    }
}
