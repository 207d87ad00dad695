/*
 * Applies a drag-and-drop move in the sort list to the sort screen's adapter by removing the item
 * at the source index and inserting it at the target index.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.sortlist.ItemDropListener;

class SortItemMoveListener implements ItemDropListener {
	final EmojiPackageSort packageSort;

	SortItemMoveListener(EmojiPackageSort packageSort) {
		this.packageSort = packageSort;
	}

	public void onItemMove(int fromIndex, int toIndex) {
		// A drop on the same index changes nothing and leaves isSorting as it was, so the confirm
		// handler saves only after a real move.
		if (fromIndex != toIndex) {
			this.packageSort.isSorting = true;
			if (this.packageSort.adapter != null) {
				EmojiPackage emojiPackage = (EmojiPackage) this.packageSort.adapter.getItem(fromIndex);
				this.packageSort.adapter.removePackage(fromIndex);
				this.packageSort.adapter.addPackage(emojiPackage, toIndex);
			}
		}
	}
}
