/*
 * Handles the category list request for the shop page. A success code with a non-empty list
 * converts the categories, registers the page as an EmojiPackageManager observer, refreshes the
 * list and reports a successful load. Any other outcome shows failedLayout, reports a failed load
 * and clears loaded. Together with AdBannerCallback it records the shop visit duration once both
 * requests have succeeded.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.util.List;

class CategoryListCallback implements TypedResponseCallback<PackageCategory> {

    final EmojiPackageList packageList;

    CategoryListCallback(EmojiPackageList packageList) {
        this.packageList = packageList;
    }

    @Override
    public void onSuccess(ApiResponse<PackageCategory> response) {
        if (response.getCode() == ResponseCode.SUCCESS) {
            packageList.failedLayout.setVisibility(View.GONE);
            // The existing list is emptied before the size check. A success code with a null or
            // empty list therefore leaves categories empty while the failure view is shown.
            packageList.categories.clear();
            if (response.getDataList() != null && response.getDataList().size() > 0) {
                List<PackageCategory> categoryList = response.getDataList();
                packageList.categories = EmojiConverter.toPackageCategoryBeans(packageList.context,
                        categoryList);
                // emptyLayout is hidden here only if the banner has already arrived.
                // AdBannerCallback makes the matching check against categories.
                if (packageList.adBanner != null) {
                    packageList.emptyLayout.hide();
                }
                // loaded is the flag AdBannerCallback reads when the banner finishes after the
                // categories.
                packageList.loaded = true;
                EmojiPackageManager.getInstance().addObserver(packageList);
                packageList.refresh();
                packageList.reportLoadResult(true);
                // loaded was just set to true, so this waits only on bannerLoaded, the banner's flag.
                if (packageList.loaded && packageList.bannerLoaded) {
                    EventTracker.trackDuration(EventType.visitTimeOnShopPage.toString());
                    packageList.firstVisit = false;
                }
            } else {
                packageList.emptyLayout.hide();
                packageList.failedLayout.setVisibility(View.VISIBLE);
                packageList.reportLoadResult(false);
                packageList.loaded = false;
            }
        } else {
            packageList.emptyLayout.hide();
            packageList.failedLayout.setVisibility(View.VISIBLE);
            packageList.reportLoadResult(false);
            packageList.loaded = false;
            KJLoger.debug("errorcode =" + response.getCode() + " when getCategoryList");
        }
    }

    @Override
    public void onError(Throwable cause) {
        packageList.emptyLayout.hide();
        packageList.failedLayout.setVisibility(View.VISIBLE);
        KJLoger.debug("onError when getCategoryList");
        packageList.reportLoadResult(false);
        packageList.loaded = false;
    }
}
