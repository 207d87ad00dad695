/*
 * Main-thread handler that applies background load results to a GifMovieView held only weakly, so
 * a view that has been collected is skipped. Code 1101 loads the downloaded emoji image from its
 * path, and code 1 clears any drawable and sets raw GIF bytes. Other codes, such as 1102, are
 * ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.lang.ref.WeakReference;

/**
 * handle the message to update the view
 *
 */
class MovieHandler extends Handler {

    WeakReference<GifMovieView> viewRef;

    MovieHandler(GifMovieView view) {
        // The main looper makes view updates run on the UI thread, whatever thread posted the
        // message.
        super(view.getContext().getMainLooper());
        viewRef = new WeakReference<GifMovieView>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        if (null == viewRef)
            return;
        GifMovieView movieView = viewRef.get();
        if (null == movieView)
            return;
        switch (msg.what) {
            case 1101:
                if (msg.obj != null) {
                    movieView.setMovieResourceByUri(((Emoji) msg.obj)
                            .getPathofImage());
                }
                break;
            case 1:
                if (msg.obj != null) {
                    movieView.setImageDrawable(null);
                    movieView.setResource(((byte[]) msg.obj));
                }
                break;
            default:
                break;
        }
    }
}
