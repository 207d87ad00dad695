/*
 * Runs on its own thread to process a recommend-and-preload category response. It splits the
 * categories into recommended and preload packages, asks the manager for full details of the
 * preload packages, and stores the recommended list and the response timestamp. The details come
 * back through PresetPackagesCallback, which hands both lists to the manager's merge step.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.List;

class CategoryLoadThread extends Thread {
    private ApiResponse<PackageCategory> response;

    final EmojiPackageManager manager;

    public CategoryLoadThread(EmojiPackageManager manager, ApiResponse<PackageCategory> response) {
        this.manager = manager;
        this.response = response;
    }

    @Override
    public void run() {

        List<EmojiPackage> recommendEmojiPackages = null;
        Long requestTime = response.getTimestamp();
        List<EmojiPackage> preloadEmojiPackages = null;
        String packageGuidsStr = "";
        // If several categories share a code, the later one overwrites the earlier list.
        // Categories with any other code are ignored.
        for (PackageCategory packageCategory : response.getDataList()) {
            if ("recommend".equals(packageCategory.getCodeField())) {
                recommendEmojiPackages = EmojiConverter.toEmojiPackages(BQMM.getInstance().getApplicationContext(), packageCategory.getEmoticonPackages());
            } else if ("preloads".equals(packageCategory.getCodeField())) {
                preloadEmojiPackages = EmojiConverter.toEmojiPackages(BQMM.getInstance().getApplicationContext(), packageCategory.getEmoticonPackages());
            }
        }
        if (preloadEmojiPackages != null && preloadEmojiPackages.size() > 0) {
            List<String> packageGuids = new ArrayList<String>(preloadEmojiPackages.size());
            for (EmojiPackage emojiPackage : preloadEmojiPackages) {
                packageGuids.add(emojiPackage.getGuid());
            }
            // the preload guids are requested together, separated by '$'
            for (int i = 0; i < packageGuids.size(); i++) {
                // Every guid but the last gets a trailing separator, so the guids a, b and c give
                // "a$b$c".
                if (i != packageGuids.size() - 1) {
                    packageGuidsStr += packageGuids.get(i) + "$";
                } else {
                    packageGuidsStr = packageGuidsStr + packageGuids.get(i);
                }
            }
            // The recommended list travels inside the callback so the merge can mark which
            // recommendations are already shown. The merge runs only if the detail request returns
            // a success code.
            manager.fetchPackageDetails(packageGuidsStr, BQMM.getInstance().getApplicationContext(), new PresetPackagesCallback(this, recommendEmojiPackages));
        }
        if (recommendEmojiPackages != null)
            DownloadStatusReporter.getInstance().saveRecommendPackages(recommendEmojiPackages);
        // The response timestamp is stored as the expiry that queryRecommendPackages compares with
        // the current time before it asks again.
        if (requestTime != null)
            DownloadStatusReporter.getInstance().setRecommendExpireTime(requestTime);

    }
}
