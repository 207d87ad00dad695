/*
 * Runnable that downloads a package's chat icon into a given directory under one fixed file name,
 * so the fetch can run off the caller's thread.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.ImageDownloader;

import java.io.File;

final class ChatIconSaveTask implements Runnable {

    final EmojiPackage emojiPackage;
    final File iconFile;

    ChatIconSaveTask(EmojiPackage emojiPackage, File iconFile) {
        this.emojiPackage = emojiPackage;
        this.iconFile = iconFile;
    }

    @Override
    public void run() {
        ImageDownloader.download(this.emojiPackage.getChatIcon(),
                iconFile, "title_keyboard_icon.png");
    }

}
