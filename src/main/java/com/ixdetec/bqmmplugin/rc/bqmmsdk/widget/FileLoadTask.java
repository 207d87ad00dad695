/*
 * Background job that reads a GIF file's bytes and posts them to the view's handler as message 1,
 * which MovieHandler turns into the view's resource.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class FileLoadTask implements Runnable {

    final GifMovieView movieView;
    final String path;

    FileLoadTask(GifMovieView movieView, String path) {
        this.movieView = movieView;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(
                    path));
            InputStream fis = new BufferedInputStream(fileInputStream, 16384);
            // Marks the start of the 16384-byte buffer, so a reset within those first bytes can
            // return to it.
            fis.mark(16384);
            byte[] data = GifMovieView.readStream(fis);
            movieView.movieHandler.obtainMessage(
                    1, data).sendToTarget();
        } catch (FileNotFoundException e) {
            // A missing file sends no message and leaves the view unchanged.
            KJLoger.debug("java.io.FileNotFoundException in GifMovieView");
        }
    }

}
