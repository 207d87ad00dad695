/*
 * Handles the reply to the recommended-package request from
 * RecommendEmoticonTab.fetchRecommendCategories and writes the results straight into that tab's
 * fields. On a SUCCESS code it converts the returned packages into allPackages, gives them to the
 * listener and records their guids with the status reporter. It then starts the background lookup
 * of installed packages. Any other code, or a transport error, is logged and reported to the
 * listener as onPackageAllDownload.
 */
package com.ixdetec.bqmmplugin.emoji;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.util.List;

class CategoryCallback implements TypedResponseCallback<PackageCategory> {
    final RecommendEmoticonTab owner;

    CategoryCallback(RecommendEmoticonTab owner){
        this.owner = owner;
    }

    @Override
    public void onSuccess(ApiResponse<PackageCategory> response) {
        if (response.getCode() == ResponseCode.SUCCESS) {
            List<EmoticonPackage> packageList = response.getData().getEmoticonPackages();
            // Overwrites the tab's list; the listener call, the reporter loop and the later local
            // lookup all read this new list.
            owner.allPackages = EmojiConverter.toEmojiPackages(owner.context, packageList);

            if (owner.listener != null) {
                owner.listener.onInitDataFinish(owner.allPackages);
            }

            for (int i = 0; i < owner.allPackages.size(); i++) {
                DownloadStatusReporter.getInstance().recordRecommendPackage(owner.allPackages.get(i).getGuid());
            }
            
            // Must come after allPackages is assigned, because onLocalGuidsLoaded filters that
            // list.
            owner.startFetchingGuids();
        } else {
            KJLoger.debug("errorcode =" + response.getCode() + " when getCategoryDetailofRecommend");

            if (owner.listener != null) {
                owner.listener.onPackageAllDownload();
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        KJLoger.debug("onError when getCategoryDetailofRecommend");

        if (owner.listener != null) {
            owner.listener.onPackageAllDownload();
        }
    }
}
