/*
 * Handles the reply to the recommended-category request made by
 * RecommendPackageFragment.fetchCategories. On a success code it converts the returned packages
 * into the fragment's allPackages, notifies the listener, records each package guid with
 * DownloadStatusReporter, then starts the background installed-guid lookup that ends in
 * refreshDownloadable. A non-success code or a thrown error instead calls onPackageAllDownload on
 * the listener, the same signal used when nothing is left to download.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;

import java.util.List;

class CategoryDetailCallback implements TypedResponseCallback<PackageCategory> {

    final RecommendPackageFragment fragment;

    CategoryDetailCallback(RecommendPackageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ApiResponse<PackageCategory> response) {
        if (response.getCode() == ResponseCode.SUCCESS) {
            List<EmoticonPackage> ePcakages = response.getData().getEmoticonPackages();
            // allPackages must be filled before loadInstalledGuids runs, because
            // refreshDownloadable filters this list against the installed guids; the callback
            // writes the fragment's package-private field directly.
            fragment.allPackages = EmojiConverter.toEmojiPackages(fragment.context, ePcakages);

            if (fragment.listener != null)
                fragment.listener.onInitDataFinish(fragment.allPackages);
            // Every converted package is recorded here, installed or not; installed ones are
            // filtered out later in refreshDownloadable.
            for (int i = 0; i < fragment.allPackages.size(); i++) {
                DownloadStatusReporter.getInstance().recordRecommendPackage(fragment.allPackages.get(i).getGuid());
            }

            // 判断是否已安装了表情
            fragment.loadInstalledGuids();

        } else {
            // No packages are stored on failure, so a later refreshDownloadable finds allPackages
            // unchanged.
            KJLoger.debug("errorcode =" + response.getCode() + " when getCategoryDetailofRecommend");
            if (fragment.listener != null) {
                fragment.listener.onPackageAllDownload();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        KJLoger.debug("onError when getCategoryDetailofRecommend");
        if (fragment.listener != null) {
            fragment.listener.onPackageAllDownload();
        }
    }

}
