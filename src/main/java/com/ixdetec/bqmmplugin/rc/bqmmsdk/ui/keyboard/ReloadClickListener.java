/*
 * Retry button of the error layout: each click asks the keyboard, when one exists, to reload its
 * default package.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

class ReloadClickListener implements View.OnClickListener {
    final EmojiPageFragment host;

    ReloadClickListener(EmojiPageFragment emojiPageFragment) {
        this.host = emojiPageFragment;
    }

    @Override
    public void onClick(View view) {
        if (BQMM.getInstance().getKeyboard() != null) {
            BQMM.getInstance().getKeyboard().onReloadDefaultPackage();
        }
    }
}
