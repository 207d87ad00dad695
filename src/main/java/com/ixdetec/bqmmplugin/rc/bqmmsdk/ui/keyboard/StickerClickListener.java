/*
 * Handles taps in a sticker page of the default package. pageEmojis holds that page's stickers in
 * grid order, so the tapped position indexes it directly. When the keyboard and its listener both
 * exist, the cell plays a short scale animation, the sticker goes to onEmojiClick, and a
 * clickBigEmojiOnKeyboard event with the package and emoji ids is tracked. That is the same event
 * name FacePageItemClickListener uses, so stored events do not show which page type was tapped.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.List;

/**
 * Taps on a sticker page of the default package: the sticker is sent to the keyboard's listener.
 */
class StickerClickListener implements AdapterView.OnItemClickListener {
    final EmojiPageFragment host;
    final List<Emoji> pageEmojis;

    StickerClickListener(EmojiPageFragment host, List<Emoji> pageEmojis) {
        this.host = host;
        this.pageEmojis = pageEmojis;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (BQMM.getInstance().getKeyboard() != null && BQMM.getInstance().getKeyboard().getListener() != null) {
            // Scales from 80% to 110% about the cell's centre over 100 ms; without fillAfter, the
            // cell returns to normal size.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            view.startAnimation(scaleAnimation);
            // Precondition: the grid's adapter shows exactly this list, so the position stays
            // within it.
            Emoji emoji = pageEmojis.get(position);
            BQMM.getInstance().getKeyboard().getListener().onEmojiClick(emoji);
            BQMMEventParam params = new BQMMEventParam();
            params.setPackageId(emoji.getPackageId());
            params.setEmojiId(emoji.getGuid());
            EventTracker.track(EventType.clickBigEmojiOnKeyboard.toString(), params);
        }
    }
}
