/*
 * Back click handler for the sort screen that closes it through onBackPressed; this handler saves
 * no reordering.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.view.View;

class SortBackClickListener implements View.OnClickListener {
	final EmojiPackageSort packageSort;

	SortBackClickListener(EmojiPackageSort packageSort) {
		this.packageSort = packageSort;
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		this.packageSort.onBackPressed();
	}
}
