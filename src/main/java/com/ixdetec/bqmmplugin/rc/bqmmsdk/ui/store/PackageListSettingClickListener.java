/*
 * Opens the EmojiPackageSetting page using the list's stored context, then tracks a click event
 * for the setting button on the shop page.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;

class PackageListSettingClickListener implements View.OnClickListener {
    final EmojiPackageList packageList;

    PackageListSettingClickListener(EmojiPackageList packageList) {
        this.packageList = packageList;
    }

    @Override
    public void onClick(View v) {
        packageList.startPage(packageList.context, EmojiPackageSetting.class);
        EventTracker.track(EventType.clickSettingButtonOnShopPage.toString());
    }
}
