package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

/**
 * The plugin's cache folders (under the app's cache directory) and short messages to the user.
 */
public final class CacheFileUtils {

    private CacheFileUtils() {
    }

    /**
     * The cache folder with the given relative name, created when missing.
     */
    public static File getCacheFile(Context context, String relativePath) {
        // relativePath may contain separators; mkdirs creates every missing level.
        File dir = new File(context.getCacheDir(), relativePath);
        if (!dir.exists()) {
            // The result is not checked; the folder is returned whether or not it could be
            // created.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * getCacheDirectory and getDiskCacheDir return exactly what getCacheFile does.
     */
    public static File getCacheDirectory(Context context, String relativePath) {
        return getCacheFile(context, relativePath);
    }

    public static File getDiskCacheDir(Context context, String relativePath) {
        return getCacheFile(context, relativePath);
    }

    /**
     * Size in bytes of a file, or of everything in a folder.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null on an I/O error; such a folder counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes what a folder holds, and the folder (or file) itself when deleteSelf is set.
     */
    public static void clearFile(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return;
        }
        // For a plain file listFiles gives null, which ends the recursion. Children are always
        // removed with deleteSelf set.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clearFile(child, true);
            }
        }
        // Example: clearFile(dir, false) empties dir but keeps it; a plain file is deleted either
        // way.
        if (deleteSelf || file.isFile()) {
            file.delete();
        }
    }

    public static void showToast(Context context, String text) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }
}
