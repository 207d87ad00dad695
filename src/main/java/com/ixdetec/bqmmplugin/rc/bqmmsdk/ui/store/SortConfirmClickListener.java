package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;

/**
 * Saves the new package order only if a move changed a position, then closes the screen.
 */
class SortConfirmClickListener implements View.OnClickListener {
	final EmojiPackageSort packageSort;

	SortConfirmClickListener(EmojiPackageSort packageSort) {
		this.packageSort = packageSort;
	}

	@SuppressLint({"NewApi"})
	public void onClick(View v) {
		this.packageSort.progressDialog.show();
		if (this.packageSort.isSorting) {
			EmojiPackageManager.getInstance().saveOrderedGuids(this.packageSort.adapter.getPackages());
		}

		this.packageSort.progressDialog.dismiss();
		this.packageSort.onBackPressed();
	}
}
