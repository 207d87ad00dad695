/*
 * Handles a tap on a package row's download button in the shop list. With no network connection it
 * only shows a toast. Otherwise it starts the package download and sets the package's downstate to
 * "2". It then switches the visible button to its downloading look at once, and records a tracking
 * event. The row is found through the view id that PackageExpandableAdapter.getChildView set from
 * getFlatPosition, so both sides rely on the same formula.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class DownloadClickListener implements View.OnClickListener {
    final PackageExpandableAdapter adapter;
    final PackageCategoryBean category;
    final int childPosition;
    final ViewGroup parent;
    final int groupPosition;

    DownloadClickListener(PackageExpandableAdapter adapter, PackageCategoryBean category, int childPosition, ViewGroup parent, int groupPosition) {
        this.adapter = adapter;
        this.category = category;
        this.childPosition = childPosition;
        this.parent = parent;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkConnected(adapter.context)) {
            CacheFileUtils.showToast(adapter.context, ResourceKeys.DownloadStrings.noNetworkText);
        } else {
            EmojiManager.getInstance().downloadPackage(this.category.getEmojiPackages().get(this.childPosition));
            // The state is set on the package bean as well as on the button, so a later rebind of
            // a recycled row still draws it as downloading.
            category.getEmojiPackages().get(this.childPosition).setDownstate("2");

            // getChildView gives each row the id getFlatPosition(groupPosition, childPosition), so
            // the same call here finds the row that was tapped.
            View layout = parent.findViewById(adapter.getFlatPosition(groupPosition, childPosition));
            // Id of the download button inside the row layout
            View downloadButton = layout.findViewById(570425348);

            // A progress of -1 shows the downloading text without a number. getChildView uses the
            // same value for a package with no progress yet.
            if (downloadButton != null && downloadButton instanceof DownloadButton) {
                ((DownloadButton) downloadButton).setTextCoverColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloading", 0xffffffff));
                ((DownloadButton) downloadButton).setState(DownloadButton.STATE_DOWNLOADING);
                ((DownloadButton) downloadButton).setEnabled(false);
                ((DownloadButton) downloadButton).setProgressText(ResourceKeys.DownloadStrings.downloadingText, -1F);
            }

            BQMMEventParam param = new BQMMEventParam();
            param.setCategoryId(category.getGuid());
            param.setPackageId(category.getEmojiPackages().get(childPosition).getGuid());
            // The index sent here is the zero-based child position; the row's click listener sends
            // childPosition + 1 instead.
            param.setIndex(childPosition);
            param.setPromotion(category.getEmojiPackages().get(childPosition).getPromotion());
            EventTracker.trackEvent(EventType.downloadPackageOnShopPage.toString(), param);
        }
    }
}
