/*
 * Loads a package's emojis from EmojiDao off the UI thread, inserts a delete-key marker after
 * every 20 emojis, and posts the whole list as one message to the fragment's handler. Both
 * constructors copy the fragment's package and handler into Source when the task is built, so
 * later changes to those fields do not reach a task already created.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;

import java.util.List;

class EmojiLoadTask implements Runnable{

	final Source source;

	EmojiLoadTask(EmojiPanelFragment fragment){
		this.source = new Source(fragment.emojiPackage, fragment.handler);
	}

	EmojiLoadTask(FaceFragment fragment){
		this.source = new Source(fragment.emojiPackage, fragment.handler);
	}

	/**
	 * The package whose emojis are loaded and the handler the list is posted to.
	 */
	static final class Source {
		final EmojiPackage emojiPackage;
		final Handler handler;

		Source(EmojiPackage emojiPackage, Handler handler) {
			this.emojiPackage = emojiPackage;
			this.handler = handler;
		}
	}
	@Override
	public void run() {
		EmojiDao emojiDao = EmojiDao.getInstance();
		// With no package nothing is sent, so the fragment never builds its pages.
		if (source.emojiPackage != null) {
			List<Emoji> emojis = emojiDao.findEmojisByPackageId(source.emojiPackage.getGuid());
			int items = emojis.size();
			final int maxPageItems = 20;
			// Ceiling division, e.g. 45 emojis give 2 + 1 = 3 pages.
			int pagecount = (items / maxPageItems) + (items % maxPageItems == 0 ? 0 : 1);

			// put a delete key after every page of emojis
			for(int i=0;i<pagecount;i++) {
				Emoji deleteEmoji = new Emoji();
				deleteEmoji.setEmoCode("delete_flag");
				if(i == pagecount -1) {
					emojis.add(deleteEmoji);
				} else {
					// Each earlier insert shifts later indices by one, hence the + i: for 45
					// emojis the keys go in at 20 and 41, then one is appended, giving 48 items.
					// The list returned by EmojiDao is changed in place.
					emojis.add((i+1)*maxPageItems + i, deleteEmoji);
				}
			}

			Message msg = new Message();
			msg.what = 74600;
			msg.obj = emojis;
			source.handler.sendMessage(msg);
		}


	}


}
