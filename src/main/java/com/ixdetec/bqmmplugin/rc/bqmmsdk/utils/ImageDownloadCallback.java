/*
 * Connects a finished download to decoding. The first listener for a downloaded file path
 * schedules one ImageLoadTask, and later listeners for that path join the shared pending list and
 * wait for the same decode. A failed download is posted to the main-looper handler, so onFailed
 * runs there.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.DownloadCallback;

import java.util.ArrayList;
import java.util.List;

final class ImageDownloadCallback implements DownloadCallback {
    final ImageLoadListener callback;
    final String url;

    ImageDownloadCallback(ImageLoadListener callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onSuccess(String resultPath) {
        // Locks the map shared with ImageLoaderHandler, which removes entries under the same lock.
        synchronized (ImageLoaderHandler.pendingCallbacks) {
            if (ImageLoaderHandler.pendingCallbacks.containsKey(resultPath)) {
                ImageLoaderHandler.pendingCallbacks.get(resultPath).add(this.callback);
            } else {
                List<ImageLoadListener> callbacks = new ArrayList<>();
                callbacks.add(this.callback);
                ImageLoaderHandler.pendingCallbacks.put(resultPath, callbacks);
                // The file path is decoded, and the requested url is passed as an extra cache key,
                // so later lookups by url hit.
                ImageLoaderHandler.downloadExecutor.execute(new ImageLoadTask(resultPath, this.url));
            }
        }
    }

    @Override
    public void onFailure() {
        Message message = new Message();
        message.what = 202;
        message.obj = this.callback;
        ImageLoaderHandler.instance.sendMessage(message);
    }
}
