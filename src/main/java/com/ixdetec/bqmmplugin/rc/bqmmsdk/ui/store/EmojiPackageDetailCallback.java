/*
 * Handles the reply to a package detail request made for the emoji preview screen. Any reply that
 * reaches onSuccess hides the progress bar. A success code with package data converts that data
 * into the screen's package, refreshes the view and logs a successful preview event. A non-success
 * code shows the sticker by its code, shows the error layout and logs a failed preview. A thrown
 * error only shows the error layout and logs the failure.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

class EmojiPackageDetailCallback implements TypedResponseCallback<EmoticonPackage> {
	final EmojiDetail detail;

	EmojiPackageDetailCallback(EmojiDetail detail) {
		this.detail = detail;
	}

	public void onSuccess(ApiResponse<EmoticonPackage> response) {
		this.detail.progressBar.setVisibility(View.GONE);
		if (response.getCode() == ResponseCode.SUCCESS) {
			// A success code with no data leaves the progress bar hidden but changes nothing else
			// and logs no event.
			if (response.getData() != null && response.getData() instanceof EmoticonPackage) {
				EmoticonPackage ep = response.getData();
				this.detail.emojiPackage = EmojiConverter.toEmojiPackage(this.detail, ep, true);
				this.detail.updateView(false);
				this.detail.logPreviewEvent(this.detail.emoji.getPackageId(), this.detail.emoji.getEmoCode(), this.detail.emoji.getGuid(), true);
			}
		} else {
			KJLoger.debug("errorcode=" + response.getCode() + "when getPackageDetail");
			this.detail.showSticker(this.detail.emojiCode);
			this.detail.showErrorLayout();
			this.detail.logPreviewEvent(this.detail.emoji.getPackageId(), this.detail.emoji.getEmoCode(), this.detail.emoji.getGuid(), false);
		}

	}

	public void onError(Throwable error) {
		this.detail.showErrorLayout();
		this.detail.logPreviewEvent(this.detail.emoji.getPackageId(), this.detail.emoji.getEmoCode(), this.detail.emoji.getGuid(), false);
	}
}
