package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.graphics.drawable.Drawable;

/**
 * Supplies the picture of a unicode emoji, set by the app through BQMM.setUnicodeEmojiProvider.
 */
public interface IBQMMUnicodeEmojiProvider {
    Drawable getDrawableFromCodePoint(int codePoint);
}
