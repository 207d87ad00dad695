/*
 * Handles the category query sent by queryRecommendPackages. It starts a CategoryLoadThread for a
 * successful, non-empty response and clears the manager's loading flag in every outcome.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.util.List;

class RecommendCategoryCallback implements TypedResponseCallback<PackageCategory> {
    final EmojiPackageManager manager;

    RecommendCategoryCallback(EmojiPackageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(ApiResponse<PackageCategory> response) {
        if (response.getCode() == ResponseCode.SUCCESS) {
            List<PackageCategory> packageCategory = response.getDataList();
            if (packageCategory != null && packageCategory.size() > 0)
                new CategoryLoadThread(manager, response).start();
            // Cleared without waiting for the thread. An empty category list starts no thread.
            manager.loading = false;
        } else {
            KJLoger.debug("errorcode =" + response.getCode() + " when queryRecommendAndrPreloadCategoryDetail");
            manager.loading = false;
        }

    }

    @Override
    public void onError(Throwable t) {
        KJLoger.debug("onError when queryRecommendAndrPreloadCategoryDetail");
        // Clearing the flag on errors lets the next queryRecommendPackages call try again.
        manager.loading = false;

    }
}
