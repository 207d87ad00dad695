/*
 * Back click handler for the emoji preview screen that closes the screen through onBackPressed and
 * then records the back-click event for that page.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;

class DetailBackClickListener implements View.OnClickListener {
	final EmojiDetail detail;

	DetailBackClickListener(EmojiDetail detail) {
		this.detail = detail;
	}

	public void onClick(View v) {
		this.detail.onBackPressed();
		EventTracker.trackEvent(EventType.clickBackOnEmojiPreviewPage.toString());
	}
}
