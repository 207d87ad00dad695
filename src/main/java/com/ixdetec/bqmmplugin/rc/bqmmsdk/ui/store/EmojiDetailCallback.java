/*
 * Handles the package detail request made for EmojiDetail's download. A success code with data
 * converts the emoticons, attaches them to emojiDetail.emojiPackage and passes the package to
 * EmojiManager.savePackage. A failure code or a transport error instead returns downloadButton to
 * its enabled download look, so the user can tap it again. That reset sets the state, text and
 * enabled flag and three colours. Each colour is read through ResourceHelper by resource name,
 * with a default argument.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.graphics.Color;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.List;

class EmojiDetailCallback implements TypedResponseCallback<EmoticonPackage> {
    final EmojiDetail emojiDetail;

    EmojiDetailCallback(EmojiDetail emojiDetail) {
        this.emojiDetail = emojiDetail;
    }

    @Override
    public void onSuccess(ApiResponse<EmoticonPackage> response) {
        if (response.getCode() == ResponseCode.SUCCESS) {
            // A success code with null data changes nothing: no package is saved and the button is
            // not reset.
            if (response.getData() != null) {
                EmoticonPackage bqmmPackage = response.getData();
                List<Emoticon> emoticons = bqmmPackage.getEmoticions();
                // emojiList is stored on emojiDetail and also set on the package, so both refer to
                // the same converted list when savePackage is called.
                emojiDetail.emojiList = EmojiConverter.toEmojiList(emoticons);
                emojiDetail.emojiPackage.setEmojis(emojiDetail.emojiList);
                EmojiManager.getInstance().savePackage(emojiDetail.emojiPackage);
            }
        } else {
            KJLoger.debug("errorcode=" + response.getCode() + "when getPackageDetail");
            // The reset here and the one in onError make identical calls. Any change to the
            // button's idle look has to be made in both methods.
            emojiDetail.downloadButton.setState(DownloadButton.STATE_NORMAL);
            emojiDetail.downloadButton.setCurrentText(DownloadStrings.DOWNLOAD);
            emojiDetail.downloadButton.setEnabled(true);
            emojiDetail.downloadButton
                    .setTextColor(ResourceHelper.getColor(
                            "bqmm_download_button_text_color_download",
                            -13186378));
            emojiDetail.downloadButton
                    .setStockColor(ResourceHelper.getColor(
                            "bqmm_download_button_border_color_download",
                            -4408132));
            emojiDetail.downloadButton
                    .setBackgroundColor(ResourceHelper.getColor(
                            "bqmm_download_button_background_color_download",
                            Color.TRANSPARENT));
        }
    }

    @Override
    public void onError(Throwable cause) {
        KJLoger.debug("there are a error when getPackageDetail");
        emojiDetail.downloadButton.setState(DownloadButton.STATE_NORMAL);
        emojiDetail.downloadButton.setCurrentText(DownloadStrings.DOWNLOAD);
        emojiDetail.downloadButton.setEnabled(true);
        emojiDetail.downloadButton
                .setTextColor(ResourceHelper.getColor(
                        "bqmm_download_button_text_color_download",
                        -13186378));
        emojiDetail.downloadButton
                .setStockColor(ResourceHelper.getColor(
                        "bqmm_download_button_border_color_download",
                        -4408132));
        emojiDetail.downloadButton
                .setBackgroundColor(ResourceHelper.getColor(
                        "bqmm_download_button_background_color_download",
                        Color.TRANSPARENT));
    }
}
