/*
 * Opens the detail page for the package on the banner page that is currently selected.
 * selectedPage is kept current by BannerPageChangeListener and indexes packages. The local
 * database decides the download state that is copied into the package. The package is then passed
 * to EmojiPackageDetail as a serializable extra, and a banner click event is tracked with its guid
 * and page index.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.List;

class BannerClickListener implements View.OnClickListener {
    final EmojiPackageList packageList;

    BannerClickListener(EmojiPackageList packageList) {
        this.packageList = packageList;
    }

    @Override
    public void onClick(View v) {
        EmojiPackage pack = packageList.packages.get(packageList.selectedPage);
        packageList.emojiDao = EmojiDao.getInstance();

        List<EmojiPackage> packages = packageList.emojiDao
                .findEmojiPackagesByGuid(pack.getGuid());

        // Any stored row with the same guid marks the package "1", which is the value
        // EmojiPackageDetailDownloadListener sets when a download finishes. No rows mark it "0".
        if (packages.size() > 0) {
            pack.setDownstate("1");
        } else {
            pack.setDownstate("0");
        }

        Intent intent = new Intent(packageList, EmojiPackageDetail.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EmojiPackages", pack);
        intent.putExtras(bundle);
        packageList.startPage(packageList, intent);
        BQMMEventParam param = new BQMMEventParam();
        param.setPackageId(pack.getGuid());
        param.setIndex(packageList.selectedPage);
        EventTracker.trackWithParam(EventType.clickShopBanner.toString(), param);
    }
}
