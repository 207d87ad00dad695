package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

/**
 * One face with its load state; loaded decides the adapter's item id.
 */
public class EmojiItem {
    public Emoji emoji;
    public boolean loaded;
    /** True while its thumbnail is being fetched again. */
    public boolean loading;

    public EmojiItem(Emoji emoji, boolean loaded) {
        this.emoji = emoji;
        this.loaded = loaded;
    }
}
