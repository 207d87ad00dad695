/*
 * Watches download tasks and reacts only to the one whose guid matches package 0 of the keyboard's
 * categoryBean. While that package downloads, the store button is disabled. On completion the
 * package's downstate is set and the button re-enabled. On failure the keyboard refreshes into its
 * init-fail state. Both the success and the failure outcome are tracked as events.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;

import java.lang.ref.WeakReference;

class KeyboardInitDownloadListener extends TaskObserver {

    /**
     * Held weakly so a pending download does not keep a discarded keyboard alive; once the
     * keyboard is collected, every later event is a no-op.
     */
    WeakReference<BQMMKeyboard> keyboardRef = null;

    KeyboardInitDownloadListener(BQMMKeyboard keyboard){
        keyboardRef = new WeakReference<BQMMKeyboard>(keyboard);
    }

    @Override
    public void onTaskChanged(DownloadTask task) {
        BQMMKeyboard keyboard = keyboardRef.get();
        // Only the download of the keyboard's first package is tracked here
        if (keyboard != null && keyboard.categoryBean != null &&
                task.getEmojiPackage().getGuid().equals(keyboard.categoryBean
                        .getEmojiPackages().get(0).getGuid())) {
            KJLoger.debug(task.state.name());
            // States other than these three only produce the debug log.
            if (task.state.equals(DownloadState.DOWNLOADING)) {
                keyboard.storeButton.setEnabled(false);
            } else if (task.state.equals(DownloadState.DONE)) {
                keyboard.categoryBean
                        .getEmojiPackages().get(0).setDownstate("1");
                keyboard.storeButton.setEnabled(true);
                keyboard.defaultLoaded = false;
                EventTracker.track(EventType.initializeKeyboardSuccess.toString());
            } else if (task.state.equals(DownloadState.FAIL)) {
                keyboard.defaultLoaded = false;
                keyboard.refreshByNotify("keyboard_init_fail");
                EventTracker.track(EventType.initializeKeyboardFail.toString());
            }
        }
    }
}
