package com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;

/**
 * Runs after an emoji's main image was downloaded; notes which emoji of which package now has
 * its image on disk.
 */
public class EmojiIdRecorder implements Runnable {

    private final String emojiGuid;
    private final String packageGuid;

    public EmojiIdRecorder(String emojiGuid, String packageGuid) {
        this.emojiGuid = emojiGuid;
        this.packageGuid = packageGuid;
    }

    @Override
    public void run() {
        // This only logs. No state changes, whether it runs or not.
        KJLoger.debug("image of emoji " + emojiGuid + " of package " + packageGuid + " downloaded");
    }
}
