/*
 * Deletes a downloaded emoji package on a worker thread. It removes the package's two cache
 * folders, its PackageDataManager data and record, and its emoji and package rows through the
 * owner's SDK instance. When done it posts a message carrying the package to the owner's handler,
 * so any follow-up work runs on that handler's thread.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.os.Message;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.FileUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.PackageDataManager;

import java.io.File;

class PackageDeleteTask implements Runnable {
    final EmojiPackage emojiPackage;
    final EmojiPackageDeleteListener listener;

    PackageDeleteTask(EmojiPackageDeleteListener listener, EmojiPackage emojiPackage) {
        this.listener = listener;
        this.emojiPackage = emojiPackage;
    }

    public void run() {
        FileUtils.deleteFolder(this.listener.owner.context, "mmemoji_cache" + File.separator + this.emojiPackage.getGuid());
        FileUtils.deleteFolder(this.listener.owner.context, "bqmm_gif" + File.separator + this.emojiPackage.getGuid());
        PackageDataManager.getInstance().removePackageData(this.emojiPackage.getGuid());
        if (this.emojiPackage.getGuid() != null && this.emojiPackage.is_emoji()) {
            // Quick emojis are looked up by package id before the package's emojis are deleted
            // below; in the reverse order the lookup would find nothing.
            this.listener.owner.removeQuickEmojis(this.listener.owner.sdkInstance.findEmojisByPackageId(this.emojiPackage.getGuid()));
        }
        this.listener.owner.sdkInstance.deleteEmojisByPackageId(this.emojiPackage.getGuid());
        this.listener.owner.sdkInstance.deleteEmojiPackageByGuid(this.emojiPackage.getGuid());
        PackageDataManager.getInstance().removePackageRecord(this.emojiPackage.getGuid());
        Message msg = new Message();
        msg.what = 74599;
        msg.obj = this.emojiPackage;
        this.listener.owner.handler.sendMessage(msg);
    }
}
