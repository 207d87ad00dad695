/*
 * Closes the package detail page through onBackPressed and only then tracks the back-click event
 * for the detail page.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;

class PackageDetailBackClickListener implements View.OnClickListener {
    final EmojiPackageDetail packageDetail;

    PackageDetailBackClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail = packageDetail;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        packageDetail.onBackPressed();
        EventTracker.track(EventType.clickBackOnPackageDetailPage.toString());
    }
}
