package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

/**
 * Emoji选择监听器
 */
public interface EmojiSelectListener {
    /**
     * 选择Emoji表情时的回调
     *
     * @param emoji 选择的Emoji
     */
    void onEmojiSelected(Emoji emoji);
}
