package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Result of {@link BQMM#fetchEmojisByCodeList}: one emoji per requested code, or the error.
 */
public interface IFetchEmojisByCodeListCallback {
    void onSuccess(List<Emoji> emojis);

    /**
     * Called with the failure when the fetch does not succeed.
     */
    void onError(Throwable t);
}
