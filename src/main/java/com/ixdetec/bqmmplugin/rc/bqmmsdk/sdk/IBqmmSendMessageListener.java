package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

/**
 * Told by the keyboard when the user sends a big emoji.
 */
public interface IBqmmSendMessageListener {
    /**
     * The emoji passed is the one the user sent.
     */
    void onSendFace(Emoji emoji);
}
