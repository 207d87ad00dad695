package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Told when the emojis of a downloaded package are loaded for its keyboard page.
 */
public interface KeyboardActionListener {
    void onInitFaceData(String packageId, List<Emoji> emojis);
}
