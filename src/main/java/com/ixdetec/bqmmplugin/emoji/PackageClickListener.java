/*
 * Click handler for the download button on one recommended package page, created for each page by
 * buildPackageViews with that page's position. When the network is down it only shows a toast.
 * Otherwise it starts the download, marks the package as downloading and switches the button at
 * once to a disabled downloading state, without waiting for DownloadStateListener's first
 * callback. Last, it records a download event with the package guid and position.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class PackageClickListener implements View.OnClickListener {
    final RecommendEmoticonTab owner;
    final EmojiPackage emojiPackage;
    /**
     * Page position at build time; it indexes both recommendPackages and pageViews, which
     * buildPackageViews fills in the same order.
     */
    final int index;

    PackageClickListener(RecommendEmoticonTab owner, EmojiPackage ep, int i){
        this.owner = owner;
        emojiPackage = ep;
        index = i;
    }

    @Override
    public void onClick(View view) {
        if (!NetworkUtils.isNetworkAvailable(owner.context)) {
            CacheFileUtils.showToast(owner.context, ResourceKeys.DownloadStrings.textNetworkError);
        } else {

            EmojiManager.getInstance().downloadPackage(emojiPackage);
            owner.recommendPackages.get(index).setDownstate("2");
            // 385875971 is the id of the download button in a package page
            final View v = owner.pageViews.get(index).findViewById(385875971);
            if (v != null) {
                if (v instanceof DownloadButton) {
                    ((DownloadButton) v).setState(DownloadButton.STATE_DOWNLOADING);
                    v.setEnabled(false);
                    ((DownloadButton) v).setCurrentText(ResourceKeys.DownloadStrings.textDownloading);
                }
            }
            BQMMEventParam bqmmEventParam = new BQMMEventParam();
            bqmmEventParam.setPackageId(emojiPackage.getGuid());
            bqmmEventParam.setIndex(index);
            EventTracker.trackEvent(EventType.downloadRecommendPackage.toString(), bqmmEventParam);
        }
    }
}
