/*
 * Callbacks the keyboard's host gets for text, emoji, delete and emoji long-click actions.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

public interface EmojiKeyboardListener {
	public void onTextClick(String emojiCode);
	public void onEmojiClick(Emoji emoji);
	public void onDeleteClick();
	public void onEmojiLongClick(Emoji emoji);
}
