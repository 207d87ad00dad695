/*
 * Click handler for one recommended package's download button. Without a network it only shows a
 * message; otherwise it starts the download through EmojiManager, marks the package as
 * downloading, disables the button so the download cannot be started twice, and reports a tracking
 * event with the package guid and its position.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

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

class RecommendDownloadClickListener implements View.OnClickListener {

    final RecommendPackageFragment fragment;
    final EmojiPackage emojiPackage;
    final int position;

    RecommendDownloadClickListener(RecommendPackageFragment fragment, EmojiPackage emojipackage, int position) {
        this.fragment = fragment;
        this.emojiPackage = emojipackage;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Returning here leaves the package state and the button unchanged, so the user can tap
        // again once online.
        if (!NetworkUtils.isNetworkAvailable(fragment.context)) {
            CacheFileUtils.showMessage(fragment.context, ResourceKeys.DownloadStrings.noNetworkText);
            return;
        }
        EmojiManager.getInstance().startDownload(emojiPackage);
        // position is fixed when renderPackages creates this listener, so it must still be the
        // index of this package in both downloadPackages and itemViews.
        fragment.downloadPackages.get(position).setDownstate("2");// 0下载,1已下载,2下载中
        View itemView = fragment.itemViews.get(position);
        // The button is found by the same fixed id that updateItemProgress looks up; the
        // instanceof check skips items where it is missing or of another type.
        View view = itemView.findViewById(0x17000003);
        if (view != null && view instanceof DownloadButton) {
            ((DownloadButton)view).setState(DownloadButton.STATE_DOWNLOADING);
            view.setEnabled(false);
            ((DownloadButton)view).setCurrentText(ResourceKeys.DownloadStrings.downloadingText);
        }

        BQMMEventParam params = new BQMMEventParam();
        params.setPackageId(emojiPackage.getGuid());
        params.setIndex(position);
        EventTracker.trackEvent(EventType.downloadRecommendPackage.toString(), params);
    }

}
