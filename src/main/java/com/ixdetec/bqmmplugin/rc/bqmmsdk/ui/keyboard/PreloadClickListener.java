/*
 * Starts the download of a previewed package when its button is pressed. Without a network a
 * message is shown. With one, the full emoji list is attached to the package and handed to
 * EmojiManager. The button then switches to a disabled downloading look, and a download event
 * carrying the package id is tracked.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class PreloadClickListener implements View.OnClickListener {

    final FacePageFragment fragment;

    PreloadClickListener(FacePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(fragment.activity)) {
             CacheFileUtils.showMessage(fragment.activity, DownloadStrings.networkUnavailableText);
        } else {
            // A click before the emoji list has loaded, for example before PackageDetailCallback
            // finishes, is ignored.
            if (fragment.emojis == null || fragment.emojis.size() == 0) {
                return;
            }
            fragment.emojiPackage.setEmojis(fragment.emojis);
            EmojiManager.getInstance().addPackage(fragment.emojiPackage);

            fragment.preloadButton.setState(DownloadButton.STATE_DOWNLOADING);
            // A progress of -1 is passed until the download task reports; PreloadProgressListener
            // then updates the same button.
            fragment.preloadButton.updateProgress(DownloadStrings.downloadingText, -1.0F);
              fragment.preloadButton.setEnabled(false);
            fragment.preloadButton.setTextColor(-13186378);

            BQMMEventParam param = new BQMMEventParam();
            param.setPackageId(fragment.emojiPackage.getGuid());
            EventTracker.track(EventType.downloadPreloadPackage.toString(), param);
        }
    }
}
