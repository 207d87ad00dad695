/*
 * LRU cache of Bitmaps sized in bytes, serving BQMMBitmapCache's put and get.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final BQMMBitmapCache owner;

    BitmapLruCache(BQMMBitmapCache bitmapCache, int size) {
        super(size);
        owner = bitmapCache;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        onEntryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        // Row bytes times height; for example, 400 row bytes by 100 rows counts 40000 bytes
        // against the budget.
        return value.getRowBytes() * value.getHeight();
    }

    /**
     * Forwards to LruCache's default hook, which does nothing, so removed bitmaps are not pooled
     * for reuse.
     */
    protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}
