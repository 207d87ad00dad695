package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

class TextMessageHandler extends Handler {
    WeakReference<BQMMMessageText> textRef;

    TextMessageHandler(BQMMMessageText text) {
        this.textRef = new WeakReference<BQMMMessageText>(text);
    }

    @Override
    public void handleMessage(Message msg) {
        BQMMMessageText text = textRef.get();

        // ignore results that belong to a message the view no longer shows
        if (text == null || text.currentMessage.hashCode() != msg.arg1) {
            return;
        }
        switch (msg.what) {
            case BQMMMessageText.MSG_LOAD_EMOJI_SUCC:
                text.onEmojisLoaded((List) msg.obj);
                break;
            case BQMMMessageText.MSG_SHOW_LOADING:
                // This stops the loading state on every span and redraws.
                for (EmojiSpan span : text.spans) {
                    span.setLoading(false);
                }
                text.postInvalidate();
                break;
            default:
                break;
        }
    }


}
