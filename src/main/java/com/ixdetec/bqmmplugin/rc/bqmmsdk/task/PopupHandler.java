/*
 * Runs on the main looper and turns the task's messages into popup actions. Message 100 shows the
 * sticker list and schedules a dismiss four seconds later; message 101 dismisses.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

class PopupHandler extends Handler {
    final BQMMPopupViewTask task;

    PopupHandler(BQMMPopupViewTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Shows nothing if the anchor view has been collected. anchorView must have been
                // set first, or this call throws NullPointerException.
                if (task.anchorView.get() != null) {
                    List<Emoji> finalFaceList = (List<Emoji>) msg.obj;
                    task.popupWindow = task.showPopupWindow(
                            task.anchorView.get(), task.getSelectListener(),
                            finalFaceList);
                    Message delayMsg = new Message();
                    // Incrementing before sending ties this delayed message to this show only.
                    delayMsg.arg1 = ++task.dismissToken;
                    delayMsg.what = 101;
                    task.handler.sendMessageDelayed(delayMsg, 4 * 1000);
                }

                break;
            case 101:
                // Example: shows with tokens 1 and 2 happen within four seconds; the token-1
                // message then fails this check, and only the token-2 message closes the popup.
                if (msg.arg1 == task.dismissToken || msg.arg1 == -1) {
                    task.dismissShortcutPopWindow();
                }
                break;

            default:
                break;
        }
    }
}
