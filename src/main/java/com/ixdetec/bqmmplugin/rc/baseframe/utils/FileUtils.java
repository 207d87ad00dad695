package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;

/**
 * File helpers of the plugin's cache.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the cache folder with the given relative name and all it holds.
     */
    public static void deleteFolder(Context context, String relativePath) {
        // getCacheFile creates a missing folder first, so such a folder is created, then removed.
        CacheFileUtils.clearFile(CacheFileUtils.getCacheFile(context, relativePath), true);
    }
}
