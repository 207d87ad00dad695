/*
 * Hides the failure view and asks the detail page to load its content again; this is the retry
 * offered from that view.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

class PackageDetailReloadClickListener implements View.OnClickListener {
    final EmojiPackageDetail packageDetail;

    PackageDetailReloadClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail = packageDetail;
    }

    @Override
    public void onClick(View v) {
        packageDetail.failedLayout.setVisibility(View.GONE);
        packageDetail.loadContent();

    }
}
