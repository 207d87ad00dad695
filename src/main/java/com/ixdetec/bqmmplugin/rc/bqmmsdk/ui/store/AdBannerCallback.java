/*
 * Handles the result of the shop page's ad banner request and writes it into the shared
 * EmojiPackageList state. A success code with data converts the banner, fills the banner pager and
 * sets bannerLoaded. Every other outcome shows failedLayout instead. It pairs with
 * CategoryListCallback: the two requests can finish in either order, and each checks the other's
 * flag, so the shop visit duration is recorded by whichever of them succeeds second.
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
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.AdBannerInfo;

class AdBannerCallback implements TypedResponseCallback<AdBannerInfo> {

    final EmojiPackageList packageList;

    AdBannerCallback(EmojiPackageList packageList) {
        this.packageList = packageList;
    }

    @Override
    public void onSuccess(ApiResponse<AdBannerInfo> response) {
        // failedLayout is hidden here, before the data check. A success code with null data then
        // shows it again in the inner else branch.
        if (response.getCode() == ResponseCode.SUCCESS) {
            packageList.failedLayout.setVisibility(View.GONE);
            if (response.getData() != null) {
                AdBannerInfo adBannerInfo = response.getData();
                packageList.adBanner = EmojiConverter.toAdBannerInfoBean(packageList.context,
                        adBannerInfo);
                // emptyLayout is hidden only when both halves are present. This callback checks
                // for non-empty categories, and CategoryListCallback checks for a non-null
                // adBanner.
                if (packageList.categories != null && packageList.categories.size() > 0) {
                    packageList.emptyLayout.hide();
                }
                packageList.bannerErrorView.setVisibility(View.GONE);
                packageList.showPackages(packageList.adBanner.getEmojiPackages());
                // bannerLoaded true marks the banner as loaded; CategoryListCallback reads it before
                // recording visit time.
                packageList.bannerLoaded = true;
                // loaded is set by CategoryListCallback. If the categories arrived first, this is
                // the second success, so the visit time is recorded here.
                if (packageList.loaded) {
                    EventTracker.trackDuration(EventType.visitTimeOnShopPage.toString());
                    packageList.firstVisit = false;
                }
            } else {
                // Null data, a nonzero code and a transport failure all show the failure view and
                // clear bannerLoaded.
                packageList.emptyLayout.hide();
                packageList.failedLayout.setVisibility(View.VISIBLE);
                packageList.bannerLoaded = false;
            }

        } else {
            packageList.emptyLayout.hide();
            packageList.failedLayout.setVisibility(View.VISIBLE);
            packageList.bannerLoaded = false;
            KJLoger.debug("errorcode=" + response.getCode() + " when getAdBanner");
        }
    }

    @Override
    public void onError(Throwable cause) {
        packageList.emptyLayout.hide();
        packageList.failedLayout.setVisibility(View.VISIBLE);
        packageList.bannerLoaded = false;
    }
}
