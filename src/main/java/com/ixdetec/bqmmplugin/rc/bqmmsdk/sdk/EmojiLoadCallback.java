package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * 表情加载回调
 */
public interface EmojiLoadCallback {
    /**
     * 数据获取成功的回调
     *
     * @param emojis 表情列表{@link Emoji}
     */
    void onEmojisLoaded(List<Emoji> emojis);

    /**
     * 出现错误的回调
     *
     * @param t 异常
     */
    void onError(Throwable t);
}
