package com.ixdetec.bqmmplugin.rc.baseframe.bitmap;

import android.graphics.Bitmap;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BQMMBitmapCache;

/**
 * Bitmap decoding for display at a given size.
 */
public final class BitmapCreate {

    private BitmapCreate() {
    }

    /**
     * Decodes the file scaled down close to width x height; null when it cannot be read.
     */
    public static Bitmap bitmapFromFile(String path, int width, int height) {
        // A null path returns null without decoding; width and height are passed through
        // unchanged.
        if (path == null) {
            return null;
        }
        return BQMMBitmapCache.decodeSampledBitmapFromFile(path, width, height);
    }
}
