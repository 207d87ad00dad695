/*
 * Runs on the looper EmojiFaceAdapter gives it. For each message with what 100, it loads the url
 * from the message data into the holder's image view, with the holder's progress bar as
 * placeholder. On success a MarkLoadedRunnable sets the item loaded, and on failure a
 * ClearLoadingRunnable clears it. Other message codes are ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;

class ImageLoadHandler extends Handler {

    final EmojiFaceAdapter adapter;

    ImageLoadHandler(EmojiFaceAdapter adapter, Looper looper) {
        super(looper);
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                Bundle data = msg.getData();
                EmojiFaceViewHolder fVH = (EmojiFaceViewHolder) msg.obj;
                ImageLoaderHandler.load(fVH.imageView).setPlaceholderView(fVH.progressBar).setOnLoaded(new MarkLoadedRunnable(this, fVH)).setOnFailed(new ClearLoadingRunnable(this, fVH)).load(data.getString("url"));

                msg.obj = null;
                break;
            default:
                break;
        }
    }
}
