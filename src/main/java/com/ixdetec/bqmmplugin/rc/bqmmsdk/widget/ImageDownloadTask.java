/*
 * Background job that downloads an emoji's main image into a per-package cache folder, records the
 * file path on the emoji and saves it, then reports to the view's handler. Success sends message
 * 1101 with the emoji, which MovieHandler answers by loading the image from its new path. Failure
 * sends 1102, which MovieHandler ignores. A downloaded GIF is also passed to ImageStreamWriter
 * before success is reported.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.ImageDownloader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.ImageStreamWriter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class ImageDownloadTask implements Runnable {

    final GifMovieView movieView;
    final Emoji emoji;

    ImageDownloadTask(GifMovieView movieView, Emoji emoji) {
        this.movieView = movieView;
        this.emoji = emoji;
    }

    @Override
    public void run() {
        EmojiDao emojiDao = EmojiDao.getInstance();
        String uri = emoji.getMainImage();
        // Each package gets its own folder named mmemoji_cache plus the package id, inside the
        // cache directory.
        File cacheDir = CacheFileUtils
                .getCacheDirectory(BQMM
                        .getInstance().getApplicationContext(), "mmemoji_cache"
                        + File.separator + emoji.getPackageId());
        String fileName;
        // Only a URL ending in .png keeps that extension; any other is saved as .gif, so guid abc
        // gives IMAGE_abc.gif.
        if (emoji.getMainImage().endsWith(".png")) {
            fileName = "IMAGE_"
                    + emoji.getGuid() + ".png";
        } else {
            fileName = "IMAGE_"
                    + emoji.getGuid() + ".gif";
        }
        boolean downloadSuccess = ImageDownloader
                .download(uri, cacheDir, fileName);
        if (downloadSuccess) {
            emoji.setPathofImage(cacheDir
                    .getAbsolutePath() + File.separator + fileName);
            // Thumb and main image point to the same downloaded file.
            emoji.setPathofThumb(cacheDir
                    .getAbsolutePath() + File.separator + fileName);
            emojiDao.saveEmoji(emoji);
            if (fileName.endsWith(".gif")) {
                ImageStreamWriter streamWriter = new ImageStreamWriter(
                        BQMM.getInstance()
                                .getApplicationContext());
                try {
                    InputStream inputStream = new FileInputStream(
                            cacheDir
                                    .getAbsolutePath() + File.separator + fileName
                    );
                    // A read failure here is only printed; the success message is still sent.
                    streamWriter.write(inputStream, emoji.getGuid(), emoji.getPackageId());
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            movieView.movieHandler.obtainMessage(
                    1101, emoji).sendToTarget();
        } else {
            movieView.movieHandler.obtainMessage(
                    1102, emoji).sendToTarget();
        }
    }

}
