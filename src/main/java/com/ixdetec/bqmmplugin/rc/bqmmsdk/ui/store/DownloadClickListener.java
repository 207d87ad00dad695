/*
 * Starts a package download from the emoji preview screen when its download button is tapped. A
 * tap does anything only if the package has a non-empty guid and the network is available. With no
 * network it shows a toast and nothing more. On start it hands the package to the download
 * manager, puts the button into its downloading look and disables it, and logs a download event
 * tagged with the package guid.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class DownloadClickListener implements View.OnClickListener {
	final EmojiDetail detail;

	DownloadClickListener(EmojiDetail detail) {
		this.detail = detail;
	}

	public void onClick(View v) {
		// A null or empty guid makes the tap do nothing, because the same guid is needed both for
		// the download and for the event parameter.
		if (this.detail.emojiPackage.getGuid() != null && !this.detail.emojiPackage.getGuid().equals("")) {
			if (!NetworkUtils.isNetworkAvailable(this.detail.context)) {
				CacheFileUtils.showToast(this.detail.context, DownloadStrings.networkUnavailableText);
			} else {
				EmojiManager.getInstance().downloadPackage(this.detail.emojiPackage);
				this.detail.downloadButton.setState(DownloadButton.STATE_DOWNLOADING);
				// Progress starts at 0 so the button shows the start text before any task update
				// arrives.
				this.detail.downloadButton.setProgressText(DownloadStrings.downloadStartText, 0.0F);
				// Disabling the button stops repeated taps from queuing the same package again
				// while the download runs.
				this.detail.downloadButton.setEnabled(false);
				this.detail.downloadButton.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", -13186378));
				this.detail.downloadButton.setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", -4408132));
				this.detail.downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", 0));
				BQMMEventParam param = new BQMMEventParam();
				param.setPackageId(this.detail.emojiPackage.getGuid());
				EventTracker.trackEventWithParam(EventType.downloadPackageOnEmojiPreviewPage.toString(), param);
			}
		}
	}
}
