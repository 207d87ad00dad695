/*
 * Handles a tap on one cell of an emoji page grid, and only when the tapped view's tag is an
 * EmojiFaceViewHolder. With a non-negative row id it plays a short bounce on the cell image, sends
 * the emoji through BQMMExtensionModule and records a click event. With a negative id it only
 * reloads the cell's thumbnail, and StartLoadingRunnable and StopLoadingRunnable toggle the
 * holder's loading flag around that reload. The emoji list is the page slice that EmojiTab hands
 * in, so the grid position indexes it directly.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiFaceViewHolder;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.List;

import org.json.JSONArray;

class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    final EmojiTab tab;
    /**
     * Raw list of Emoji for one page; its order must match the adapter's order, because position
     * is used on it unchanged.
     */
    final List emojis;


    EmojiItemClickListener(EmojiTab tab, List emojis) {
        this.tab = tab;
        this.emojis = emojis;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Views without a holder tag are ignored, so neither a send nor a reload happens.
        if (v.getTag() instanceof EmojiFaceViewHolder) {
            EmojiFaceViewHolder item = (EmojiFaceViewHolder) v.getTag();
            ImageView iv = item.imageView;
            // The sign of the row id picks the branch: non-negative sends the emoji, negative only
            // reloads its thumbnail.
            if (id >= 0) {
                // Scales from 85% to 105% about the cell centre; with the anticipate-overshoot
                // interpolator over 300 ms this reads as a press followed by a bounce.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.85f, 1.05f,
                        0.85f, 1.05f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setStartOffset(0);
                scaleAnimation.setInterpolator(new AnticipateOvershootInterpolator());
                iv.startAnimation(scaleAnimation);

                // Both the JSON payload and the display string come from the same Emoji, so the
                // text and the data of the sent message agree.
                JSONArray jsonArray = BQMMMessageHelper
                        .getFaceMessageData((Emoji) emojis.get(position));
                BQMMExtensionModule.getInstance().sendFaceText(BQMMMessageHelper.getFaceMessageString((Emoji) emojis.get(position)), jsonArray, "facetype");

                BQMMEventParam mParam = new BQMMEventParam();
                mParam.setPackageId(((Emoji) emojis.get(position)).getPackageId());
                mParam.setEmojiId(((Emoji) emojis.get(position)).getGuid());
                // Tracked only after the send call returns, with the emoji's package id and guid.
                EventTracker.track(EventType.clickBigEmojiOnKeyboard.toString(), mParam);
            } else {
                Emoji emoji = (Emoji) emojis.get(position);
                // Shows the loading placeholder until the thumbnail arrives; the start and finish
                // callbacks set and clear the holder item's loading flag.
                ImageLoaderHandler.load(item.imageView)
                        .setPlaceholderEmoji("bqmm_emoji_loading")
                        .onStart(new StartLoadingRunnable(this, item))
                        .onFinish(new StopLoadingRunnable(this, item))
                        .load(emoji.getThumbail());
            }
        }
    }
}
