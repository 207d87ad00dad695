/*
 * Retries the shop page: sets emptyLayout's error type to 2, calls fetchAll to request the data
 * again, then hides failedLayout.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

class PackageListRetryClickListener implements View.OnClickListener {
    final EmojiPackageList packageList;

    PackageListRetryClickListener(EmojiPackageList packageList) {
        this.packageList = packageList;
    }

    @Override
    public void onClick(View v) {
        packageList.emptyLayout.setErrorType(2);
        packageList.fetchAll();
        packageList.failedLayout.setVisibility(View.GONE);
    }
}
