/*
 * Holds one shared transport with a fixed pool of four worker threads. send appends the parameters
 * to the url and issues a GET, and sendBody issues a POST with a JSON body. execute runs call on
 * the pool and posts the reply text or the exception to the handler on the main looper. call
 * applies 15 s timeouts, writes any body, reads the reply or error stream as UTF-8, and throws for
 * status 400 or above.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import android.os.Handler;
import android.os.Looper;

import com.ixdetec.bqmmplugin.rc.sop.util.ParamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP transport of the emoji service client: requests run on a background pool and the reply
 * body (or the error) is handed to the {@link ResponseHandler} on the main thread.
 */
class HttpTransport {

    private static HttpTransport instance;

    /**
     * At most four requests run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creation is lazy and synchronized, so concurrent first calls share one instance.
     */
    static synchronized HttpTransport getInstance() {
        if (instance == null) {
            instance = new HttpTransport();
        }
        return instance;
    }

    /**
     * GET with the parameters in the query string.
     */
    void send(String url, Map<String, String> params, ResponseHandler handler) {
        String query = ParamUtils.buildQueryString(params);
        // An empty query leaves the url unchanged. Otherwise "&" is used when the url already has
        // "?": "/api?a=1" with "b=2" becomes "/api?a=1&b=2", and "/api" becomes "/api?b=2".
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        execute("GET", fullUrl, null, handler);
    }

    /**
     * POST of a JSON body to a url that already carries its query string.
     */
    void sendBody(String url, String body, ResponseHandler handler) {
        execute("POST", url, body, handler);
    }

    private void execute(final String method, final String url, final String body, final ResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any Exception from call, checked or runtime, is posted to onError, so for each
                // Exception the handler is called on the main thread with either the reply or the
                // error.
                try {
                    final String reply = call(method, url, body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResponse(reply);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e);
                        }
                    });
                }
            }
        });
    }

    private static String call(String method, String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            // Only POST passes a body; a GET sends no output and no content type.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // The error stream can be null, which gives empty text.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : read(in);
            // The error body is read and then dropped; the exception carries only the status and
            // the url.
            if (status >= 400) {
                throw new java.io.IOException("HTTP " + status + " for " + url);
            }
            return text;
        } finally {
            // The connection is released whether the call returns or throws.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
