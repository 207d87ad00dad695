/*
 * Mirrors download tasks onto the emoji preview screen's download button, acting only on the task
 * whose package guid matches the screen's package. While downloading, the button stays disabled
 * and shows a rounded percentage. When done, the button switches to a downloaded look, stays
 * disabled, and the shared package is marked with download state 1. When a download fails, the
 * button gets its download look back and is re-enabled so the user can try again.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;

class DownloadProgressListener extends TaskObserver {
	/**
	 * Fraction of the download finished, taken as progress over total and reset to 0 when the task
	 * completes.
	 */
	private float progress;
	final EmojiDetail emojiDetail;

	DownloadProgressListener(EmojiDetail emojiDetail) {
		this.emojiDetail = emojiDetail;
	}

	@Override
	public void onTaskChanged(DownloadTask task) {
		// The null check on emojiPackage skips updates that arrive before the screen has a
		// package, and the guid match ignores tasks for other packages.
		if (this.emojiDetail.emojiPackage != null && task.getEmojiPackage().getGuid().equals(this.emojiDetail.emojiPackage.getGuid())) {
			if (task.state.equals(DownloadState.DOWNLOADING)) {
				this.emojiDetail.downloadButton.setEnabled(false);
				this.emojiDetail.downloadButton.setState(DownloadButton.STATE_DOWNLOADING);
				this.progress = task.getProgress() / task.getTotal();
				// The fraction is scaled by 100 and rounded for display, so 0.254 shows as 25.
				this.emojiDetail.downloadButton.setProgressText(DownloadStrings.downloadingText, Math.round(this.progress * 100.0F));
				this.emojiDetail.downloadButton.setBackgroundProgressColor(ResourceHelper.getColor("bqmm_emoji_detail_download_button_progress_color", 0));
				this.emojiDetail.downloadButton.setBackgroundSecondColor(ResourceHelper.getColor("bqmm_emoji_detail_download_button_progress_background_color", 0));
			} else if (task.state.equals(DownloadState.DONE)) {
				this.progress = 0.0F;
				this.emojiDetail.downloadButton.setProgressText(DownloadStrings.downloadCompleteText, 0.0F);
				this.emojiDetail.downloadButton.setCurrentText(DownloadStrings.downloadedText);
				this.emojiDetail.downloadButton.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloaded", -4408132));
				this.emojiDetail.downloadButton.setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_downloaded", -4408132));
				this.emojiDetail.downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_downloaded", 0));
				this.emojiDetail.downloadButton.setState(DownloadButton.STATE_NORMAL);
				this.emojiDetail.downloadButton.setEnabled(false);
				// Setting download state 1 on the screen's package object lets later code that
				// reads getDownstate see the package as downloaded.
				this.emojiDetail.emojiPackage.setDownstate("1");
			} else if (task.state.equals(DownloadState.FAIL)) {
				this.emojiDetail.downloadButton.setState(DownloadButton.STATE_NORMAL);
				this.emojiDetail.downloadButton.setCurrentText("下载");
				this.emojiDetail.downloadButton.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", -13186378));
				this.emojiDetail.downloadButton.setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", -4408132));
				this.emojiDetail.downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", 0));
				// Re-enabling only on failure is what lets a new tap start another download.
				this.emojiDetail.downloadButton.setEnabled(true);
			}

		}
	}
}
