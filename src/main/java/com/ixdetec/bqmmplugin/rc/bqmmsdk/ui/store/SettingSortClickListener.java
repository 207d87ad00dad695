/*
 * Opens the package sort screen from the settings screen after recording the sort-click event.
 * This handler starts the sort screen on top and does not finish the settings screen.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.content.Intent;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;

class SettingSortClickListener implements View.OnClickListener {
	final EmojiPackageSetting packageSetting;

	SettingSortClickListener(EmojiPackageSetting packageSetting) {
		this.packageSetting = packageSetting;
	}

	public void onClick(View v) {
		EventTracker.trackEvent(EventType.clickSortOnMyEmojisPage.toString());
		Intent intent = new Intent();
		intent.setClass(this.packageSetting, EmojiPackageSort.class);
		this.packageSetting.startActivity(intent);
	}
}
