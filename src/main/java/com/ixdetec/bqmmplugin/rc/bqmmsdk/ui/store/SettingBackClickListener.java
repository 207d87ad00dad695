/*
 * Back click handler for the my-emojis settings screen that closes the screen through
 * onBackPressed and then records the back-click event for that page.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;

class SettingBackClickListener implements View.OnClickListener {
	final EmojiPackageSetting packageSetting;

	SettingBackClickListener(EmojiPackageSetting packageSetting) {
		this.packageSetting = packageSetting;
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		this.packageSetting.onBackPressed();
		EventTracker.trackEvent(EventType.clickBackOnMyEmojisPage.toString());
	}
}
