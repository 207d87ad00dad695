/*
 * Resolves emoji codes to Emoji objects. Local records that already have an image path are used
 * directly, and only the remaining codes are requested from the server. Server results pass
 * through ServerFetchCallback and then FetchResultCallback, which merges them with the local hits
 * and orders the answer with matchEmojisByCode.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiLoadCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon.EmojiApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EmojiFetcher {

    public static void fetchEmojis(final List<String> emojiCodeList,
                                   final IFetchEmojisByCodeListCallback callback) {
        // An empty code list returns without calling the callback at all.
        if (emojiCodeList.size() == 0) {
            return;
        }
        final EmojiDao emojiDao = EmojiDao.getInstance();
        // Duplicates are removed so each code is looked up once. The final result still follows
        // the original list, duplicates included.
        final List<String> tempList = new ArrayList<>(new HashSet<>(emojiCodeList));
        final List<String> needRequestEmojiCodeList = new ArrayList<>();
        final List<Emoji> hasLocalList = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            List<Emoji> localList = emojiDao.findEmojisByCode(tempList.get(i));
            // A local record counts only if its first match has a non-empty image path; otherwise
            // the code is requested again.
            if (localList != null && localList.size() > 0 &&
                    !TextUtils.isEmpty(localList.get(0).getPathofImage())) {
                hasLocalList.add(localList.get(0));
            } else {
                needRequestEmojiCodeList.add(tempList.get(i));
            }
        }
        // When every distinct code is local, the callback runs synchronously on the caller's
        // thread.
        if (hasLocalList.size() == tempList.size()) {
            callback.onSuccess(matchEmojisByCode(emojiCodeList, hasLocalList));
        } else {
            fetchFromServer(needRequestEmojiCodeList, new FetchResultCallback(hasLocalList, callback, emojiCodeList));
        }
    }

    /**
     * Gives one entry per requested code, in request order, using the first source emoji with that
     * code. An unmatched code gets a new Emoji holding only the code. Example: codes [a, b, a]
     * with source [a] give [a, stub b, a].
     */
    static List<Emoji> matchEmojisByCode(final List<String> codeList,
                                                   final List<Emoji> sourceList) {
        List<Emoji> data = new ArrayList<>();
        for (String code : codeList) {
            boolean isMatched = false;
            for (Emoji emoji : sourceList) {
                if (TextUtils.equals(emoji.getEmoCode(), code)) {
                    data.add(emoji);
                    isMatched = true;
                    break;
                }
            }
            if (!isMatched) {
                Emoji emoji = new Emoji();
                emoji.setEmoCode(code);
                data.add(emoji);
            }
        }
        return data;
    }

    private static void fetchFromServer(final List<String> emojiCodeList, final EmojiLoadCallback callback) {
        EmojiApiClient client = new EmojiApiClient();
        client.queryBatch(emojiCodeList, new ServerFetchCallback(callback));
    }

}
