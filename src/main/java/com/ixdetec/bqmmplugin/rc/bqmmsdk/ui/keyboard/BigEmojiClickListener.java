/*
 * Handles taps on the cells of the 4-by-2 text emoji pages. It acts only when the keyboard and its
 * listener both exist: it plays a short scale pop on the tapped cell, passes that cell's Emoji to
 * the keyboard listener, and records a keyboard click event carrying the emoji's package id and
 * guid. When either the keyboard or its listener is missing, the tap has no effect at all.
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

class BigEmojiClickListener implements AdapterView.OnItemClickListener {
    final EmojiPageFragment host;
    /**
     * The sublist for this grid's page, so the position the grid reports indexes the tapped emoji
     * directly.
     */
    final List pageEmojis;

    BigEmojiClickListener(EmojiPageFragment emojiPageFragment, List list) {
        this.host = emojiPageFragment;
        this.pageEmojis = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keyboard and its listener are looked up again on every tap rather than stored, so a
        // keyboard set later is still picked up.
        if (BQMM.getInstance().getKeyboard() != null && BQMM.getInstance().getKeyboard().getListener() != null) {
            // The cell pops from 80% to 110% about its centre for 100 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            view.startAnimation(scaleAnimation);
            // The keyboard listener is told about the emoji before the analytics event is built
            // and tracked.
            BQMM.getInstance().getKeyboard().getListener().onEmojiClick((Emoji) this.pageEmojis.get(position));
            BQMMEventParam params = new BQMMEventParam();
            params.setPackageId(((Emoji) this.pageEmojis.get(position)).getPackageId());
            params.setEmojiId(((Emoji) this.pageEmojis.get(position)).getGuid());
            EventTracker.track(EventType.clickBigEmojiOnKeyboard.toString(), params);
        }
    }
}
