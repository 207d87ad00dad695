/*
 * Handles the reply to a single-emoticon request for the preview screen. A valid emoticon becomes
 * the screen's emoji. If its package id matches a locally known package, the first match is used
 * and a preview event is logged; otherwise the package is requested through loadPackage. Every
 * other outcome shows the error layout: a failed code, missing data, or an emoji with no package
 * id.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;

import java.util.List;

class EmoticonLoadCallback implements TypedResponseCallback<Emoticon> {
	final EmojiDetail detail;

	EmoticonLoadCallback(EmojiDetail detail) {
		this.detail = detail;
	}

	public void onSuccess(ApiResponse<Emoticon> response) {
		// Set by each of the three failure branches so the error layout is shown from one place
		// after the checks.
		boolean shouldClose = false;
		if (response.getCode() == ResponseCode.SUCCESS) {
			Emoticon emoticon = response.getData();
			if (emoticon != null) {
				this.detail.emoji = EmojiConverter.toEmoji(emoticon);
				if (this.detail.emoji.getPackageId() != null) {
					List<EmojiPackage> result = this.detail.sdkManager.findEmojiPackagesByGuid(this.detail.emoji.getPackageId());
					if (result != null && result.size() != 0) {
						this.detail.emojiPackage = result.get(0);
						this.detail.logPreviewEvent(this.detail.emoji.getPackageId(), this.detail.emoji.getEmoCode(), this.detail.emoji.getGuid(), true);
					} else {
						this.detail.loadPackage(this.detail.emoji.getPackageId());
					}
				} else {
					shouldClose = true;
				}
			} else {
				shouldClose = true;
			}
		} else {
			shouldClose = true;
		}

		if (shouldClose) {
			this.detail.showErrorLayout();
		}

	}

	public void onError(Throwable error) {
		this.detail.showErrorLayout();
	}
}
