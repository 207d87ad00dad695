/*
 * Default select action: hands the chosen sticker to BQMM's send-message listener, logs a send
 * event, and closes the popup.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.task;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiSelectListener;
import com.ixdetec.bqmmplugin.rc.sop.api.analytics.client.report.events.SopEventLogger;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;

import java.util.ArrayList;
import java.util.List;

/**
 * Send emoji
 */
class SendFaceListener implements EmojiSelectListener {
    final BQMMPopupViewTask task;

    SendFaceListener(BQMMPopupViewTask task) {
        this.task = task;
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        // With no send listener registered, nothing is sent, logged or dismissed, so the popup
        // stays until its timer closes it.
        if (BQMM.getInstance().getBqmmSendMsgListener() != null) {
            BQMM.getInstance().getBqmmSendMsgListener()
                    .onSendFace(emoji);
            // The logger takes a list of Emoticon; this list holds only the chosen sticker's guid,
            // code and text.
            List<Emoticon> list = new ArrayList<Emoticon>();
            Emoticon emoticon = new Emoticon();
            emoticon.setGuid(emoji.getGuid());
            emoticon.setEmoCode(emoji.getEmoCode());
            emoticon.setEmoText(emoji.getEmoText());
            list.add(emoticon);
            if (list != null && list.size() > 0) {
                SopEventLogger.log("send", list);

            }
            task.dismissShortcutPopWindow();
        }
    }
}
