/*
 * Handles taps on one EmojiPanelFragment page. The delete marker becomes onDeleteClick on the
 * keyboard listener. Any other emoji plays a short scale animation, goes to onEmojiClick and is
 * tracked as a click event with its package and emoji ids.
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

class PageEmojiClickListener implements AdapterView.OnItemClickListener {

    final EmojiPanelFragment host;

    /**
     * The page's sublist, so position indexes straight into it.
     */
    final List emojis;


    PageEmojiClickListener(EmojiPanelFragment host, List emojis) {
        this.host = host;
        this.emojis = emojis;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps are ignored while no keyboard or no listener is set.
        if (BQMM.getInstance().getKeyboard() != null && BQMM.getInstance().getKeyboard().getListener() != null) {
            // This is the marker emo code that EmojiLoadTask writes.
            if (((Emoji) emojis.get(position)).getEmoCode().equals("delete_flag")) {
                BQMM.getInstance().getKeyboard().getListener().onDeleteClick();
            } else {
                // Scales from 80% to 110% about the view's centre over 100 ms.
                ScaleAnimation anim = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                anim.setDuration(100);
                view.startAnimation(anim);
                BQMM.getInstance().getKeyboard().getListener()
                        .onEmojiClick((Emoji) emojis.get(position));

                BQMMEventParam param = new BQMMEventParam();
                param.setPackageId(((Emoji) (emojis.get(position))).getPackageId());
                param.setEmojiId(((Emoji) (emojis.get(position))).getGuid());
                EventTracker.trackEvent(
                        EventType.clickSmallEmojiOnKeyboard.toString(), param);
            }
        }
    }
}
