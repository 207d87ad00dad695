/*
 * Handles the shop page's messages for two codes. What 0 moves the banner pager forward one page,
 * which is the auto-advance step. 74502 passes downloaded package guids to updateDownloadStates.
 * Other codes are ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class PackageListHandler extends Handler {
    final EmojiPackageList packageList;

    PackageListHandler(EmojiPackageList packageList) {
        this.packageList = packageList;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 0:
                // Adding one to the current item works because BannerPageChangeListener reduces
                // positions modulo the image count.
                packageList.bannerPager.setCurrentItem(packageList.bannerPager.getCurrentItem() + 1);
                break;
            // posted by SendPackagesRunnable with the downloaded package guids
            case 74502: {
                List<String> packages = (List<String>) msg.obj;

                packageList.updateDownloadStates(packages);
                break;
            }
        }
    }
}
