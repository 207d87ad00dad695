/*
 * Receives the result of a sticker image download started by showPopupWindow, and keeps the views
 * and data needed to fill that cell once it arrives.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.task;

import android.content.Context;
import android.os.Handler;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.DownloadCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiSelectListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.GifMovieView;

class EmojiImageCallback implements DownloadCallback {

    final GifMovieView imageView;
    final BQMMMessageText textView;
    final Emoji emoji;
    final EmojiSelectListener listener;
    final Context context;
    final BQMMPopupViewTask task;

    EmojiImageCallback(BQMMPopupViewTask task, GifMovieView imageView,
            BQMMMessageText textView, Emoji emoji,
            EmojiSelectListener listener, Context context) {
        this.task = task;
        this.imageView = imageView;
        this.textView = textView;
        this.emoji = emoji;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSuccess(String path) {
        // Posting to the task's main-looper handler makes StickerShowTask touch the views on the
        // main thread; the path argument is not read here.
        Handler handler = task.handler;
        StickerShowTask stickerShowTask = new StickerShowTask(this);
        handler.post(stickerShowTask);
    }

    @Override
    public void onFailure() {
    }
}
