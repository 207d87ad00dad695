/*
 * Opens the package detail screen when a package row in the shop list is tapped, and records a
 * tracking event for the tap. The tapped EmojiPackage is looked up in its category by child
 * position. It is put into the intent's extras as a Serializable, under the key the detail screen
 * reads.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class PackageItemClickListener implements View.OnClickListener {
    final PackageExpandableAdapter adapter;
    final PackageCategoryBean category;
    final int childPosition;

    PackageItemClickListener(PackageExpandableAdapter adapter, PackageCategoryBean category, int childPosition) {
        this.adapter = adapter;
        this.category = category;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View v) {
        Intent detailIntent = new Intent(adapter.context,
                EmojiPackageDetail.class);

        Bundle bundle = new Bundle();
        // The package is passed under the key "EmojiPackages".
        bundle.putSerializable("EmojiPackages", category
                .getEmojiPackages().get(childPosition));
        detailIntent.putExtras(bundle);
        adapter.context.startActivity(detailIntent);

        // The event names the category and the package by guid and carries the package's promotion
        // value.
        BQMMEventParam param = new BQMMEventParam();
        param.setCategoryId(category.getGuid());
        param.setPackageId(category.getEmojiPackages().get(childPosition).getGuid());
        // The index is one-based here, so the first package in a category is sent as 1.
        param.setIndex(childPosition + 1);
        param.setPromotion(category.getEmojiPackages().get(childPosition).getPromotion());
        EventTracker.trackEvent(EventType.clickPackageItemOnShopPage.toString(), param);
    }
}
