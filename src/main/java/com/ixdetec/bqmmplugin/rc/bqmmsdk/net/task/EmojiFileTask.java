/*
 * Runnable run after one file of an emoji has been downloaded. It resolves the file's local path,
 * writes it to the thumbnail or image field, and saves the emoji through EmojiDao.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiPathResolver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;

/**
 * After an emoji's thumbnail (kind 1) or image (kind 2) was downloaded: sets its local path and
 * stores the emoji.
 */
public class EmojiFileTask implements Runnable {

    private final Context context;
    private final Emoji emoji;
    private final int kind;

    public EmojiFileTask(Context context, Emoji emoji, int kind) {
        this.context = context;
        this.emoji = emoji;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The path comes from the package id, guid and kind, and is resolved outside the lock.
        String path = EmojiPathResolver.resolvePath(context, emoji.getPackageId(), emoji.getGuid(), kind);
        // Locking on the emoji stops its thumbnail and image tasks from interleaving set-and-save,
        // so the later save includes the path the other task already set.
        synchronized (emoji) {
            // Only kind 1 is treated as the thumbnail. Every other value sets the image path.
            if (kind == 1) {
                emoji.setPathofThumb(path);
            } else {
                emoji.setPathofImage(path);
            }
            EmojiDao.getInstance().saveEmoji(emoji);
        }
    }
}
