/*
 * Handles the server reply for the keyboard's first package. On success, its emoticons become the
 * keyboard's quick emojis, are set on package 0 of categoryBean, and that package is handed to
 * EmojiManager. On an error code or a transport failure, it clears defaultLoaded and asks the
 * keyboard to refresh with the init-fail key.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.List;

class EmojiPackageDetailCallback implements TypedResponseCallback<EmoticonPackage> {

    final BQMMKeyboard keyboard;

    EmojiPackageDetailCallback(BQMMKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onSuccess(ApiResponse<EmoticonPackage> emoticonPackageApiResponse) {
        if (emoticonPackageApiResponse.getCode() == ResponseCode.SUCCESS) {
            List<Emoticon> emoticions = emoticonPackageApiResponse.getData().getEmoticions();
            // EmojiConverter builds the Emoji list the keyboard keeps from the server's emoticon
            // models.
            keyboard.quickEmojis = EmojiConverter.toEmojiList(emoticions);
            keyboard.categoryBean.getEmojiPackages().get(0).setEmojis(keyboard.quickEmojis);
            EmojiPackage ep = keyboard.categoryBean
                    .getEmojiPackages().get(0);
            ep.setEmojis(keyboard.quickEmojis);
            // Hands package 0, now holding the quick emojis, to the shared EmojiManager.
            EmojiManager.getInstance().updatePackage(ep);
        } else {
            KJLoger.debug("errorcode=" + emoticonPackageApiResponse.getCode() + " when getPackageDetail");
            keyboard.defaultLoaded = false;
            keyboard.refreshByNotify("keyboard_init_fail");
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Takes the same failure path as a non-success code, but without the debug log.
        keyboard.defaultLoaded = false;
        keyboard.refreshByNotify("keyboard_init_fail");
    }
}
