/*
 * Decodes a sticker stream into a bitmap, saves it as one PNG frame in a per-package cache folder,
 * and registers a one-frame GifAnimation with DownloadStatusReporter under the package id and
 * sticker guid.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a sticker picture into frame files under bqmm_gif/&lt;package&gt; and records them as a
 * {@link GifAnimation} (DownloadStatusReporter gif data of the package, keyed by the sticker guid).
 * The picture is decoded as one frame.
 */
public class ImageStreamWriter {

    /**
     * Every frame this class records is given 100 ms.
     */
    private static final int FRAME_DURATION = 100;

    private final Context context;

    public ImageStreamWriter(Context context) {
        this.context = context;
    }

    public void decode(InputStream stream, String guid, String packageId) throws IOException {
        // BitmapFactory returns null when the stream cannot be decoded. That is turned into an
        // IOException, so no frame file or record is written.
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null) {
            throw new IOException("not a picture: " + guid);
        }
        // One folder per package id, so frames of different packages with the same guid do not
        // clash.
        File dir = CacheFileUtils.getCacheFile(context, "bqmm_gif" + File.separator + packageId);
        // Only index 0 is ever written, and an earlier frame file for the same guid is
        // overwritten.
        File frame = new File(dir, guid + "_0.png");
        FileOutputStream out = new FileOutputStream(frame);
        try {
            // PNG is lossless, so the quality value 100 has no effect. The stream is closed in
            // finally even if compression throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        GifAnimation animation = new GifAnimation();
        animation.setGuid(guid);
        animation.setFrameCount(1);
        animation.getFramePaths().add(frame.getAbsolutePath());
        animation.getFrameDurations().add(FRAME_DURATION);
        // The record is saved only after the frame file is fully written and closed.
        DownloadStatusReporter.getInstance().saveGifData(packageId, guid, animation);
    }

    /**
     * Same as decode; kept as a second name for the same call.
     */
    public void write(InputStream stream, String guid, String packageId) throws IOException {
        decode(stream, guid, packageId);
    }
}
