/*
 * Main-looper handler owned by one ImageLoaderRequest. Message 100 runs that request's applyLoad
 * there, so loads started off the main thread still update views on it.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

 class LoadHandler extends Handler {
    final ImageLoaderRequest owner;

    LoadHandler(ImageLoaderRequest request, Looper looper) {
        super(looper);
        this.owner = request;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                this.owner.applyLoad();
                break;
            default:
                break;
        }
    }
}
