/*
 * Receives the emoji list that EmojiLoadTask posts and passes it to EmojiPanelFragment.buildPages,
 * on the thread whose Looper this handler was created on.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.lang.ref.WeakReference;
import java.util.List;

class EmojiLoadHandler extends Handler {


    /**
     * Weak, so a pending message does not keep a discarded fragment alive; once the fragment is
     * collected, messages are dropped.
     */
    WeakReference<EmojiPanelFragment> fragmentRef;

    EmojiLoadHandler(EmojiPanelFragment fragment){
        fragmentRef = new WeakReference<EmojiPanelFragment>(fragment);
    }
    @Override
    public void handleMessage(Message msg) {
        EmojiPanelFragment fragment = fragmentRef.get();
        if(fragment != null){
            switch (msg.what) {
                // Must match the what value that EmojiLoadTask sets.
                case 74600:
                    fragment.buildPages((List<Emoji>) msg.obj);
                    break;
                default:
                    break;
            }
        }


    }
}
