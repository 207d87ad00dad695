/*
 * Callback given the code of an emoji whose resource was lost.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

public interface EmojiResourceListener {
    void onEmojiResourceLost(String emojiCode);
}
