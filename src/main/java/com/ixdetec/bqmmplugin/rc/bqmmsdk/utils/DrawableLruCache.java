/*
 * LRU cache of BitmapDrawables sized by the bytes of their bitmaps, serving as BQMMBitmapCache's
 * drawable cache.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

class DrawableLruCache extends LruCache<String, BitmapDrawable> {

    final BQMMBitmapCache owner;

    DrawableLruCache(BQMMBitmapCache bitmapCache, int size) {
        super(size);
        owner = bitmapCache;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
        onEntryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, BitmapDrawable value) {
        return sizeOfDrawable(key, value);
    }

    protected int sizeOfDrawable(String key, BitmapDrawable value) {
        // The cache size will be measured in bytes rather than number of items.
        int size = 0;
        if (value instanceof BitmapDrawable) {
            Bitmap bitmap = value.getBitmap();
            if (bitmap != null) {
                // A drawable without a bitmap counts as zero bytes and so never pushes other
                // entries out.
                size += bitmap.getRowBytes() * bitmap.getHeight();
            }
        }

        return size;
    }

    protected void onEntryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
        // On Honeycomb and later, every removed entry has its bitmap added, softly referenced, to
        // the owner's reuse pool under the pool's lock, whether it was evicted, replaced by put or
        // removed explicitly. Later decodes may draw on the pool, and earlier versions fall back
        // to LruCache's empty hook.
        if (VersionUtils.hasHoneycomb()) {
            SoftReference<Bitmap> softReference = new SoftReference<>(oldValue.getBitmap());
            synchronized (owner.reusableBitmaps) {
                owner.reusableBitmaps.add(softReference);
            }
        } else {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    }
}
