/*
 * Reads the guids of locally stored packages on the thread from startFetchingGuids and posts them
 * to the tab's handler, which calls onLocalGuidsLoaded.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.os.Message;

class FetchGuidsTask implements Runnable {
    final RecommendEmoticonTab owner;

    FetchGuidsTask(RecommendEmoticonTab owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        Message m = new Message();
        m.obj = owner.getLocalPackageGuids();
        m.what = MainHandler.MESSAGE_WHAT_GUIDS_LOADED;
        owner.handler.sendMessage(m);
    }
}
