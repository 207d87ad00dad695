/*
 * Background job that fetches a URL with GET and, on HTTP 200, posts the body bytes to the view's
 * handler as message 1.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class RemoteImageTask implements Runnable {

    final GifMovieView movieView;
    final String url;

    RemoteImageTask(GifMovieView movieView, String url) {
        this.movieView = movieView;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            URL address = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) address
                    .openConnection();
            // Ten-second connect and read limits stop a stalled server from blocking this thread
            // indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                byte[] data = GifMovieView
                        .readStream(inputStream);
                movieView.movieHandler.obtainMessage(
                        1, data).sendToTarget();
            }
        } catch (Exception e) {
            // Any failure, like a non-200 reply, sends no message and leaves the view unchanged.
            e.printStackTrace();
        }
    }

}
