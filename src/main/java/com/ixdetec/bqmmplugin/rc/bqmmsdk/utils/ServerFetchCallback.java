/*
 * Handles the reply to the batch emoji query. A success code with a non-empty list is converted to
 * Emoji objects and passed to EmojiManager.downloadEmojis with the wrapped callback, which then
 * receives the result. A success code with no data, any other code, or a transport error reaches
 * the wrapped callback's onError; the first two carry the response message.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiLoadCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;

import java.util.ArrayList;
import java.util.List;

final class ServerFetchCallback implements TypedResponseCallback<Emoticon> {
    final EmojiLoadCallback callback;

    ServerFetchCallback(EmojiLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(ApiResponse<Emoticon> response) {
        if (response.getCode().intValue() == ResponseCode.SUCCESS) {
            List<Emoticon> emoticons = response.getDataList();
            if (emoticons == null || emoticons.size() == 0) {
                this.callback.onError(new Exception(response.getMessage()));
                return;
            }
            List<Emoji> emojiList = new ArrayList<>();
            for (Emoticon emoticon : emoticons) {
                emojiList.add(EmojiConverter.toEmoji(emoticon));
            }
            // Returns here so the success path does not also report an error.
            EmojiManager.getInstance().downloadEmojis(emojiList, this.callback);
            return;
        }
        this.callback.onError(new Exception(response.getMessage()));
    }

    @Override
    public void onError(Throwable error) {
        this.callback.onError(error);
    }
}
