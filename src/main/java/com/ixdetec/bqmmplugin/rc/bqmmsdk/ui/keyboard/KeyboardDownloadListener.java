package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;

import java.lang.ref.WeakReference;

/**
 * Follows the download of the keyboard's default package: when it ends the store button is
 * enabled again and the tabs are refreshed; after a failure the default package may be loaded
 * again.
 */
class KeyboardDownloadListener extends TaskObserver {

    private final WeakReference<BQMMKeyboard> keyboardRef;

    KeyboardDownloadListener(BQMMKeyboard keyboard) {
        keyboardRef = new WeakReference<BQMMKeyboard>(keyboard);
    }

    @Override
    public void onTaskChanged(DownloadTask task) {
        BQMMKeyboard keyboard = keyboardRef.get();
        // Nothing happens once the keyboard is collected or has no packages.
        if (keyboard == null || keyboard.categoryBean == null || keyboard.categoryBean.getEmojiPackages() == null
                || keyboard.categoryBean.getEmojiPackages().isEmpty()) {
            return;
        }
        // Only the first package counts as the default. Tasks of other packages are ignored.
        EmojiPackage defaultPackage = keyboard.categoryBean.getEmojiPackages().get(0);
        // A default package without a guid never matches a task.
        if (defaultPackage.getGuid() == null || !defaultPackage.getGuid().equals(task.getEmojiPackage().getGuid())) {
            return;
        }
        // Any other state leaves the keyboard unchanged.
        if (task.state == DownloadState.DONE) {
            keyboard.storeButton.setEnabled(true);
            keyboard.refreshByNotify("keyboard_init_fail");
        } else if (task.state == DownloadState.FAIL) {
            keyboard.storeButton.setEnabled(true);
            // Clearing defaultLoaded lets the default package be loaded again on the next refresh.
            keyboard.defaultLoaded = false;
            keyboard.refreshByNotify("keyboard_init_fail");
        }
    }
}
