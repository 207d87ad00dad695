/*
 * Opens the package detail screen for the package shown on the emoji preview screen. The package
 * is passed as a serializable extra, and a click event is logged with the package and emoji guids.
 * Until the preview screen has a package, taps do nothing.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class OpenPackageClickListener implements View.OnClickListener {
	final EmojiDetail detail;

	OpenPackageClickListener(EmojiDetail detail) {
		this.detail = detail;
	}

	public void onClick(View v) {
		if (this.detail.emojiPackage != null) {
			EmojiPackage pkg = this.detail.emojiPackage;
			// A null download state is set to 0 before the package is passed on, so the detail
			// screen always receives a state value.
			if (this.detail.emojiPackage.getDownstate() == null) {
				pkg.setDownstate("0");
			}
			Intent intent = new Intent(this.detail, EmojiPackageDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("EmojiPackages", pkg);
			intent.putExtras(bundle);
			this.detail.openPage(this.detail, intent);
			BQMMEventParam param = new BQMMEventParam();
			param.setPackageId(pkg.getGuid());
			param.setEmojiId(this.detail.emoji.getGuid());
			EventTracker.trackEventWithParam(EventType.clickPackageItemOnEmojiPreviewPage.toString(), param);
		}

	}
}
