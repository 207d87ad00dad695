/*
 * Closes the shop page through onBackPressed when its back button is clicked, then tracks the shop
 * page's back-button event.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;

class PackageListBackClickListener implements View.OnClickListener {
    final EmojiPackageList packageList;

    PackageListBackClickListener(EmojiPackageList packageList) {
        this.packageList = packageList;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        packageList.onBackPressed();
        EventTracker.track(EventType.clickBackButtonOnShopPage.toString());
    }
}
