/*
 * Handles a tap on a cell whose image arrived after the popup opened. It reaches the sticker,
 * listener and context through StickerShowTask's EmojiImageCallback.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.task;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class StickerClickListener implements View.OnClickListener {
    final StickerShowTask owner;

    StickerClickListener(StickerShowTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Same rules as EmojiClickListener: with no listener nothing happens, and the
        // clickPopupEmoji event is tracked only when the context is non-null.
        if (owner.owner.listener != null) {
            owner.owner.listener
                    .onEmojiSelected(owner.owner.emoji);
            if (owner.owner.context != null) {
                BQMMEventParam param = new BQMMEventParam();
                param.setPackageId(owner.owner.emoji.getPackageId());
                param.setEmojiId(owner.owner.emoji.getGuid());
                EventTracker.track(EventType.clickPopupEmoji.toString(), param);

            }
        }
    }
}
