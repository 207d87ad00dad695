/*
 * Runs on ImageLoaderHandler's download pool. It sends itself as the message payload, so the
 * handler reads its path, decoded drawable and retry count from it.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

import java.util.Random;

/**
 * Decodes a bitmap file and stores it in the memory cache; on failure the
 * handler is asked to retry after a short random delay.
 */
public class ImageLoadTask implements Runnable {

    String url;
    BitmapDrawable drawable;
    /**
     * Starts at -1 so the first run counts as 0. The handler retries while the count is below 3,
     * which allows at most four decode attempts.
     */
    int retryCount = -1;

    private String cacheKey;

    public ImageLoadTask(@NonNull String url, @Nullable String cacheKey) {
        this.url = url;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        retryCount++;
        Message message = new Message();
        message.obj = this;

        Bitmap bitmap = BitmapFactory.decodeFile(url);
        if (bitmap != null) {
            drawable = new BitmapDrawable(BQMM.getInstance().getApplicationContext().getResources(), bitmap);
            // Cached under the file path and, when given, the requested url, so a lookup by either
            // key finds it.
            BQMMBitmapCache.getInstance().putDrawable(url, drawable);
            if (cacheKey != null) {
                BQMMBitmapCache.getInstance().putDrawable(cacheKey, drawable);
            }
            message.what = 200;
            ImageLoaderHandler.instance.sendMessage(message);
        } else {
            message.what = 201;
            // The retry delay falls between 50 and 149 ms.
            int delay = (new Random()).nextInt(100) + 50;
            ImageLoaderHandler.instance.sendMessageDelayed(message, delay);
        }
    }
}
