package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Told when the emojis of a preloaded package are loaded.
 */
public interface PreloadDataListener {
    /**
     * Called with the package's id and its loaded emojis.
     */
    void onInitPreloadData(String packageId, List<Emoji> emojis);
}
