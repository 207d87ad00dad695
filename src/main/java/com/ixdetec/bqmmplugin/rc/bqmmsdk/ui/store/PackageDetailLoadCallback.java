/*
 * Handles the package detail request that fills the detail page's emoji grid. A success code with
 * data converts the emoticons into emojis, attaches them to emojiPackage, hides failedLayout,
 * shows the grid and tracks a load success. Null data or a transport error shows failedLayout,
 * from which PackageDetailReloadClickListener can start a reload.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.List;

class PackageDetailLoadCallback implements TypedResponseCallback<EmoticonPackage> {

    final EmojiPackageDetail packageDetail;

    PackageDetailLoadCallback(EmojiPackageDetail packageDetail) {
        this.packageDetail = packageDetail;
    }

    @Override
    public void onSuccess(ApiResponse<EmoticonPackage> response) {
        if (response.getCode() == ResponseCode.SUCCESS) {
            if (response.getData() != null) {
                EmoticonPackage bqmmPackage = response.getData();
                List<Emoticon> emoticons = bqmmPackage.getEmoticions();
                // emojis must be filled here before a download can start, because
                // PackageDetailDownloadClickListener ignores clicks while this list is empty.
                packageDetail.emojis = EmojiConverter.toEmojiList(emoticons);
                packageDetail.emojiPackage.setEmojis(packageDetail.emojis);
                packageDetail.failedLayout.setVisibility(View.GONE);
                packageDetail.showGrid();
                EventTracker.track(EventType.loadPackageDetailPageSuccess.toString());
            } else {
                packageDetail.failedLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A failure code only logs and tracks the failure event. failedLayout keeps whatever
            // visibility it already had.
            KJLoger.debug("errorcode=" + response.getCode() + "when getPackageDetail");
            EventTracker.track(EventType.loadPackageDetailPageFail.toString());
        }
    }

    @Override
    public void onError(Throwable cause) {
        packageDetail.failedLayout.setVisibility(View.VISIBLE);
        EventTracker.track(EventType.loadPackageDetailPageFail.toString());
    }
}
