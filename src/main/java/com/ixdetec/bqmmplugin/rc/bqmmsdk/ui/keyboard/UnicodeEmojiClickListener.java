/*
 * Handles taps on unicode emoji cells. The delete_flag marker maps to onDeleteClick. Any other
 * cell animates and hands its emo code, as plain text, to onTextClick instead of onEmojiClick. The
 * tracked event carries that code as its unicode string rather than package or emoji ids.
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

class UnicodeEmojiClickListener implements AdapterView.OnItemClickListener {

    final EmojiPageFragment host;

    final List emojis;

    UnicodeEmojiClickListener(EmojiPageFragment host, List emojis) {
        this.host = host;
        this.emojis = emojis;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while no keyboard or listener is set.
        if (BQMM.getInstance().getKeyboard() != null && BQMM.getInstance().getKeyboard().getListener() != null) {
            if (((Emoji) emojis.get(position)).getEmoCode().equals("delete_flag")) {
                BQMM.getInstance().getKeyboard().getListener().onDeleteClick();
            } else {
                ScaleAnimation anim = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                anim.setDuration(100);
                view.startAnimation(anim);

                // Unlike the other click listeners, this one tracks the event before calling the
                // listener.
                BQMMEventParam param = new BQMMEventParam();
                param.setUnicodeString(((Emoji) (emojis.get(position))).getEmoCode());
                EventTracker.trackEvent(
                        EventType.clickUnicodeEmojionKeyboard.toString(), param);
                BQMM.getInstance().getKeyboard().getListener().onTextClick(((Emoji) emojis.get(position)).getEmoCode());
            }

        }
    }



}
