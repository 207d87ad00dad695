/*
 * Holds the recommended list from CategoryLoadThread until the preload details arrive. It then
 * passes both to mergeRecommendPackages, recommended first and preloads second.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

import java.util.List;

class PresetPackagesCallback implements PackageListCallback {
    final CategoryLoadThread owner;

    final List packages;

    PresetPackagesCallback(CategoryLoadThread owner, List packages) {
        this.owner = owner;
        this.packages = packages;
    }

    @Override
    public void onPackagesLoaded(List<EmojiPackage> list) {
        owner.manager.mergeRecommendPackages(packages, list);
    }
}
