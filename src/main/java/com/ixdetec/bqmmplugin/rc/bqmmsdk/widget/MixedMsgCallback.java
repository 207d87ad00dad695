/*
 * Fills in a prepared handler message with the result of fetching emojis for a mixed message and
 * sends it to the text view's handler. Fetched emojis turn msgText into parsed content through
 * BQMMMessageHelper; an empty list or an error sends the message with a null obj.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;

import java.util.List;

class MixedMsgCallback implements IFetchEmojisByCodeListCallback {

    final Message message;
    final String msgText;
    final BQMMMessageText text;

    MixedMsgCallback(BQMMMessageText text, Message message, String msgText) {
        this.text = text;
        this.message = message;
        this.msgText = msgText;
    }

    @Override
    public void onSuccess(List<Emoji> emoji) {
        if (emoji != null && emoji.size() != 0) {
            message.obj = BQMMMessageHelper.parseMixedMsg(
                    msgText, emoji);
        } else {
            message.obj = null;
        }
        text.getMsgHandler().sendMessage(message);
    }

    @Override
    public void onError(Throwable t) {
        message.obj = null;
        text.getMsgHandler().sendMessage(message);
    }

}
