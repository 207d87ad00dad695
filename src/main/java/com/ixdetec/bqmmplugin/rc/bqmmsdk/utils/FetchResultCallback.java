/*
 * Completes a mixed local/server emoji fetch. Server emojis are appended to the local hits, and
 * the combined list is matched against the original requested codes. Errors go straight to the
 * caller, and the local hits are dropped.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiLoadCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;

import java.util.List;

final class FetchResultCallback implements EmojiLoadCallback {
    final List<Emoji> emojis;
    final IFetchEmojisByCodeListCallback callback;
    final List<String> requestedCodes;

    FetchResultCallback(List<Emoji> emojis, IFetchEmojisByCodeListCallback callback, List<String> requestedCodes) {
        this.emojis = emojis;
        this.callback = callback;
        this.requestedCodes = requestedCodes;
    }

    @Override
    public void onEmojisLoaded(List<Emoji> list) {
        // This is the local-hit list EmojiFetcher passed in, so it is changed in place.
        this.emojis.addAll(list);
        this.callback.onSuccess(EmojiFetcher.matchEmojisByCode(this.requestedCodes, this.emojis));
    }

    @Override
    public void onError(Throwable error) {
        this.callback.onError(error);
    }
}
