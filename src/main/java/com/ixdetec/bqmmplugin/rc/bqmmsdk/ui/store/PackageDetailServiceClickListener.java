/*
 * Opens the ServiceDeclaration page from the package detail page through the page's startPage
 * helper, with no extras on the intent.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.content.Intent;
import android.view.View;

class PackageDetailServiceClickListener implements View.OnClickListener {
    final EmojiPackageDetail packageDetail;

    PackageDetailServiceClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail = packageDetail;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(packageDetail, ServiceDeclaration.class);
        packageDetail.startPage(packageDetail, intent);
    }
}
