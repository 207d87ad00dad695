/*
 * Handles a tap on a sticker cell whose image was already local when the popup was built. It
 * passes the sticker to the select listener and records a clickPopupEmoji event with the sticker's
 * package id and guid.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.task;

import android.content.Context;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiSelectListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

class EmojiClickListener implements View.OnClickListener {

    final EmojiSelectListener listener;
    final Emoji emoji;
    final Context context;
    final BQMMPopupViewTask task;

    EmojiClickListener(BQMMPopupViewTask task, EmojiSelectListener listener,
            Emoji emoji, Context context) {
        this.task = task;
        this.listener = listener;
        this.emoji = emoji;
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        // With no listener the tap does nothing, not even tracking. Tracking also needs a non-null
        // context, though the context is not otherwise read.
        if (listener != null) {
            listener.onEmojiSelected(emoji);
            if (context != null) {
                BQMMEventParam param = new BQMMEventParam();
                param.setPackageId(emoji.getPackageId());
                param.setEmojiId(emoji.getGuid());
                EventTracker.track(EventType.clickPopupEmoji.toString(), param);

            }
        }
    }
}
