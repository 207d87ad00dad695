/*
 * Hands a loaded emoji list to a FaceFragment on the main thread: a load task sends a message
 * whose what is 74600 and whose obj is the list, and initWidget builds the page from it.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Builds a big-sticker page from the emojis its load task posts (message 74600).
 */
class FacePageHandler extends Handler {

    /**
     * Weak, so a pending message does not keep a closed fragment alive; once the fragment is
     * collected, the message is dropped.
     */
    private final WeakReference<FaceFragment> fragmentRef;

    FacePageHandler(FaceFragment fragment) {
        super(Looper.getMainLooper());
        fragmentRef = new WeakReference<FaceFragment>(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        FaceFragment fragment = fragmentRef.get();
        if (fragment != null && msg.what == 74600) {
            fragment.initWidget((List<Emoji>) msg.obj);
        }
    }
}
