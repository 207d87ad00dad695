/*
 * Carries work back to RecommendEmoticonTab on the looper of the thread that created the tab,
 * since the no-argument Handler constructor binds to that thread. GUIDS_LOADED brings
 * FetchGuidsTask's guid list into onLocalGuidsLoaded. NETWORK_ERROR is sent with a delay by
 * refreshPackageViews when offline and becomes onPackageAllDownload.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

class MainHandler extends Handler {
    /**
     * Weak so queued or delayed messages don't keep the tab alive; after it is collected, messages
     * are ignored.
     */
    WeakReference<RecommendEmoticonTab> ownerRef;

    MainHandler(RecommendEmoticonTab owner){
        super();
        ownerRef = new WeakReference<>(owner);
    }


    @Override
    public void handleMessage(Message msg) {
        RecommendEmoticonTab owner = ownerRef.get();
        if (owner != null) {
            switch (msg.what) {
                case MESSAGE_WHAT_GUIDS_LOADED:
                    // The unchecked cast relies on FetchGuidsTask being the only sender of this
                    // code.
                    owner.onLocalGuidsLoaded((List<String>)msg.obj);
                    break;
                case MESSAGE_WHAT_NETWORK_ERROR:
                    if (owner.listener != null) {
                        owner.listener.onPackageAllDownload();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static final protected int MESSAGE_WHAT_GUIDS_LOADED      = 74503;
    static final protected int MESSAGE_WHAT_NETWORK_ERROR     = 74504;
}
