/*
 * Builds absolute paths to a package's cached files from a package guid, an emoji guid and a kind
 * number. getEmojiPath and getFilePath give the same result as resolvePath.
 */
package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;

import java.io.File;

/**
 * Where a package's downloaded files are: in the package folder mmemoji_cache/&lt;package guid&gt;,
 * the keyboard icon (kind 0), THUMB_&lt;emoji guid&gt;.png (kind 1) and IMAGE_&lt;emoji guid&gt;.gif
 * (kind 2).
 */
public final class EmojiPathResolver {

    private EmojiPathResolver() {
    }

    public static String resolvePath(Context context, String packageGuid, String emojiGuid, int kind) {
        // Only forms the path inside the plugin cache; it does not check whether the file exists.
        File dir = CacheFileUtils.getCacheFile(context, "mmemoji_cache" + File.separator + packageGuid);
        String name;
        switch (kind) {
            case 1:
                name = "THUMB_" + emojiGuid + ".png";
                break;
            case 2:
                name = "IMAGE_" + emojiGuid + ".gif";
                break;
            // Any kind other than 1 or 2 ends up here, so the icon path is returned and emojiGuid
            // is not used.
            default:
                name = "title_keyboard_icon.png";
                break;
        }
        // For example, package p1, emoji e9 and kind 2 give a path ending in
        // mmemoji_cache/p1/IMAGE_e9.gif.
        return new File(dir, name).getAbsolutePath();
    }

    public static String getEmojiPath(Context context, String packageGuid, String emojiGuid, int kind) {
        return resolvePath(context, packageGuid, emojiGuid, kind);
    }

    public static String getFilePath(Context context, String packageGuid, String emojiGuid, int kind) {
        return resolvePath(context, packageGuid, emojiGuid, kind);
    }
}
