/*
 * Receives a package detail request for a FacePageFragment and writes the converted emoji list
 * into the fragment's emojis field. On success with a non-empty list, it first passes the full
 * list to the fragment's preload listener and then shows a preview of it. Error codes and thrown
 * failures are only logged, which leaves the fragment without pages.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.List;

class PackageDetailCallback implements TypedResponseCallback<EmoticonPackage> {

    final FacePageFragment fragment;

    PackageDetailCallback(FacePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ApiResponse<EmoticonPackage> response) {
        if (response.getCode() == ResponseCode.SUCCESS) {
            EmoticonPackage emoticonPackage = response.getData();
            List<Emoticon> emoticons = emoticonPackage.getEmoticions();
            fragment.emojis = EmojiConverter.toEmojiList(emoticons);
            if (fragment.emojis != null && fragment.emojis.size() > 0) {
                // The listener and the package are both checked because either may be unset; the
                // preview is still shown without them.
                if (fragment.preloadListener != null && fragment.emojiPackage != null) {
                    fragment.preloadListener.onInitPreloadData(fragment.emojiPackage.getGuid(), fragment.emojis);
                }
                // The preview is cut from the full list, so the fragment keeps every emoji for the
                // later download click.
                List<Emoji> limitEmojis = fragment.limitPreviewEmojis(fragment.emojis);
                fragment.showEmojis(limitEmojis);
            }
        } else {
            KJLoger.debug("errorcode=" + response.getCode() + " when getPackageDetail");
        }
    }

    @Override
    public void onError(Throwable t) {
        KJLoger.debug("onError when getPackageDetail");
    }
}
