/*
 * Result of the new-emoji query, filled by NewEmojiTipRequest.parse with the count and the
 * timestamp text sent with it.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

/**
 * How many new emojis the store has since the given timestamp.
 */
public class NewEmojiTip {
    /**
     * Set to 0 by the parser when the reply lacks new_emoji_count.
     */
    private int newEmojiCount;
    /**
     * Stored as the reply's text, not converted to a date; null when the reply has none.
     */
    private String newEmojiCountTimestamp;

    public int getNewEmojiCount() {
        return newEmojiCount;
    }

    public void setNewEmojiCount(int newEmojiCount) {
        this.newEmojiCount = newEmojiCount;
    }

    public String getNewEmojiCountTimestamp() {
        return newEmojiCountTimestamp;
    }

    public void setNewEmojiCountTimestamp(String newEmojiCountTimestamp) {
        this.newEmojiCountTimestamp = newEmojiCountTimestamp;
    }
}
