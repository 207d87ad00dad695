/*
 * Static helper that saves one HTTP resource under a directory. It writes into a .part file first
 * and renames it to the target name only after the body has been read completely.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into a file; the file appears only when the whole body was read.
 */
public final class ImageDownloader {

    /**
     * A private constructor means no instances; only the static method is used.
     */
    private ImageDownloader() {
    }

    /**
     * Saves url into dir/fileName; false when the url is empty or the download fails.
     */
    public static boolean download(String url, File dir, String fileName) {
        if (url == null || url.length() == 0) {
            return false;
        }
        // The mkdirs result is not checked. If the folder still cannot be made, opening the output
        // stream throws and the method returns false.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, fileName);
        // Writing to a sibling .part file means a half-read body never sits under the target name
        // where callers check for it.
        File part = new File(dir, fileName + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read waits are capped at 15 s and 30 s. Hitting either throws and
            // ends in the catch, so the method returns false.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns false before anything is written. The finally
            // block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The old target is removed first, because File.renameTo can fail on some platforms
            // when the destination exists.
            if (target.exists()) {
                target.delete();
            }
            // The result of the rename is the result of the download. If the rename fails, this
            // returns false even though the body was read.
            return part.renameTo(target);
        } catch (Exception e) {
            // On any exception the partial .part file is deleted, so the next attempt starts
            // fresh.
            part.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
