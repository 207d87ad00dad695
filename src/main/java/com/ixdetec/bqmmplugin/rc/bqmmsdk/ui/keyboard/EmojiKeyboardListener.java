package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

/**
 * Callbacks the keyboard forwards for package and emoji actions.
 */
public interface EmojiKeyboardListener {
	public void onPackageSelected(String curPackageId);
	public void onEmojiSelected(Emoji emoji);
	public void onEmojiDeleted();
	public void onEmojiLongPressed(Emoji emoji);
}
