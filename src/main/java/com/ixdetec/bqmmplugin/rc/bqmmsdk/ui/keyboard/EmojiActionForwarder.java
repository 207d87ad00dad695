/*
 * Relays each emoji keyboard event to the keyboard's keyBoardListener, and drops the event when no
 * listener is set. The listener is read again on every call, so one set or cleared later takes
 * effect at the next event.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

class EmojiActionForwarder implements EmojiKeyboardListener {

    final BQMMKeyboard keyboard;

    EmojiActionForwarder(BQMMKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        // A null listener makes the click a no-op rather than an error.
        if (keyboard.keyBoardListener != null) {
            keyboard.keyBoardListener.onEmojiClick(emoji);
        }
    }

    @Override
    public void onEmojiLongClick(Emoji emoji) {
        if (keyboard.keyBoardListener != null) {
            keyboard.keyBoardListener.onEmojiLongClick(emoji);
        }
    }

    @Override
    public void onDeleteClick() {
        if (keyboard.keyBoardListener != null) {
            keyboard.keyBoardListener.onDeleteClick();
        }
    }

    @Override
    public void onTextClick(String emojiCode) {
        if (keyboard.keyBoardListener != null) {
            keyboard.keyBoardListener.onTextClick(emojiCode);
        }
    }
}
