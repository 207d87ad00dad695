/*
 * Click handler that opens the detail screen for its emoji code through BQMM, then may forward the
 * click to an optional listener.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

class EmojiClickListener implements View.OnClickListener {

    private String emojiCode;
    private Context context;
    private View.OnClickListener clickListener;
    boolean forceClick = false;

    boolean detailEnabled = false;

    public EmojiClickListener(Context context) {
        this.context = context;
    }

    public void setEmojiCode(String emojiCode) {
        this.emojiCode = emojiCode;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (context != null && emojiCode != null) {
            BQMM.getInstance().startOpenEmojiDetail(context, emojiCode);
        }
        if (clickListener != null) {
            // The click is forwarded only when detail is off or forceClick overrides it; both
            // flags start false, so by default it is always forwarded.
            if (!detailEnabled || forceClick) {
                clickListener.onClick(v);
            }
        }
    }
}
