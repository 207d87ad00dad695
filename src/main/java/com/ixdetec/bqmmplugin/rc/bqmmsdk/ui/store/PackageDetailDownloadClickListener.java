/*
 * Starts a package download from the detail page when the download button is clicked. Without a
 * network it only shows a toast. With a network and a loaded emoji list, it saves the package
 * through EmojiManager, switches the button to a disabled downloading look at 0 percent, and
 * tracks a download event with the package guid. Later button changes come from
 * EmojiPackageDetailDownloadListener as task states arrive.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.graphics.Color;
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

class PackageDetailDownloadClickListener implements View.OnClickListener {
    final EmojiPackageDetail packageDetail;

    PackageDetailDownloadClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail = packageDetail;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(packageDetail)) {
            CacheFileUtils.showToast(packageDetail, DownloadStrings.NO_NETWORK);
        } else {
            // emojis is filled by PackageDetailLoadCallback. While it is still empty, a click does
            // nothing at all: no toast, no save and no event.
            if (packageDetail.emojis.size() > 0) {
                packageDetail.emojiPackage.setEmojis(packageDetail.emojis);
                EmojiManager.getInstance().savePackage(packageDetail.emojiPackage);

                packageDetail.downloadButton.setState(DownloadButton.STATE_DOWNLOADING);
                packageDetail.downloadButton.setProgressText(DownloadStrings.DOWNLOAD, 0f);

                // The button is disabled right after the save, so repeated taps do not save the
                // package again while the download runs.
                packageDetail.downloadButton.setEnabled(false);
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
                BQMMEventParam param = new BQMMEventParam();
                param.setPackageId(packageDetail.emojiPackage.getGuid());
                EventTracker.trackWithParam(EventType.downloadPackageOnPackageDetailPage.toString(), param);
            }
        }
    }
}
