/*
 * Routes messages to the fragment: a message whose what is 74601 carries a List of Emoji in obj,
 * which goes to showEmojis; any other message is ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

class EmojiHandler extends Handler {
    final EmojiPageFragment host;

    EmojiHandler(EmojiPageFragment emojiPageFragment) {
        this.host = emojiPageFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            /** 显示表情 */
            case 74601:
                // obj must hold a List of Emoji; showEmojis then drops null or empty lists.
                List<Emoji> list = (List<Emoji>) msg.obj;
                host.showEmojis(list);
                break;
            default:
                break;
        }
    }
}
