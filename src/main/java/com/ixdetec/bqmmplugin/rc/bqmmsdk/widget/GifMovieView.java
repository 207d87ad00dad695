/*
 * Shows picture bytes either as an animated Movie or as an ImageView bitmap. setResource picks the
 * mode: GIF data with a positive duration becomes a movie, and anything else goes to
 * BitmapFactory. While a movie is set, onMeasure and onDraw use its size and frame time and bypass
 * the ImageView drawing. onDraw schedules the next frame itself until the view is paused. Raw
 * resources, assets and the loading picture are read on the calling thread. Urls and file paths
 * are passed to tasks on the BQMM common thread pool.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.R;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a sticker image: a GIF plays as a {@link Movie}, any other picture is shown as a bitmap.
 * Files and urls are read off the main thread and handed over through {@link #movieHandler}.
 */
public class GifMovieView extends ImageView {

    Handler movieHandler;
    /**
     * -1 means no resource; the two-argument constructor loads it only when it is not -1 after the
     * attributes are read.
     */
    int movieResourceId = -1;
    /**
     * When true, onDraw holds the movie at time 0 and stops scheduling frames.
     */
    boolean paused;
    private Movie movie;
    /**
     * 0 means not started; the first onDraw after setMovie stores the current uptime here.
     */
    private long movieStart;

    public GifMovieView(Context context) {
        super(context);
        movieHandler = new MovieHandler(this);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        movieHandler = new MovieHandler(this);
        ResourceHelper.readStyleable(attrs, "GifMovieView", new GifAttrsReader(this), "gif", "paused");
        if (movieResourceId != -1) {
            setResource(readRaw(movieResourceId));
        }
    }

    /**
     * The stream is always closed. On an IOException the bytes read so far are returned, possibly
     * none, and setResource ignores empty data.
     */
    public static byte[] readStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            try {
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return out.toByteArray();
        }
        return out.toByteArray();
    }

    /**
     * Shows the picture in data.
     */
    public void setResource(byte[] data) {
        // Null or empty data keeps whatever the view already shows.
        if (data == null || data.length == 0) {
            return;
        }
        // Only data starting with "GIF" is tried as a Movie. A GIF decoding to duration 0, such as
        // a single frame, is shown as a bitmap instead.
        Movie m = isGif(data) ? Movie.decodeByteArray(data, 0, data.length) : null;
        if (m != null && m.duration() > 0) {
            setMovie(m);
        } else {
            // Clearing the movie sends onMeasure and onDraw back to the ImageView behaviour. If
            // the bitmap cannot be decoded, the old drawable stays.
            movie = null;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        }
    }

    public void setMovie(Movie m) {
        movie = m;
        movieStart = 0;
        // The drawable is cleared so the ImageView draws nothing under the movie, and a layout is
        // requested because onMeasure now uses the movie's size.
        setImageDrawable(null);
        requestLayout();
        invalidate();
    }

    /**
     * Shows a local file, or a remote picture when path is an http url.
     */
    public void setMovieResourceByUri(String path) {
        if (path == null) {
            return;
        }
        // Any path beginning with "http", which includes https, is loaded remotely; every other
        // path is treated as a local file.
        Runnable task = path.startsWith("http") ? new RemoteImageTask(this, path) : new FileLoadTask(this, path);
        BQMM.getInstance().getCommonThreadPool().execute(task);
    }

    /**
     * Shows a picture of the app's assets.
     */
    public void setmovieResourceByAssertFile(String name) {
        try {
            setResource(readStream(getContext().getAssets().open(name)));
        } catch (IOException e) {
            // Only a failure to open the asset clears the image; read errors are absorbed by
            // readStream.
            setImageDrawable(null);
        }
    }

    /**
     * Shows the plugin's loading picture until the real one is set.
     */
    public void startLoadingAnimation() {
        setResource(readRaw(R.raw.bqmm_sticker_loading));
    }

    private byte[] readRaw(int id) {
        try {
            // A missing resource throws a RuntimeException, which yields null here, and
            // setResource then ignores it.
            return readStream(getResources().openRawResource(id));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isGif(byte[] data) {
        // At least four bytes are required before the first three are checked against the GIF
        // signature.
        return data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            // resolveSize keeps the movie's natural size unless the measure spec limits or fixes
            // it.
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // The 1000 ms fallback avoids a modulo by zero when setMovie was given a zero-duration
        // movie directly.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Playback loops. For example, a duration of 1200 ms and 2500 ms since the start give
        // frame time 100.
        movie.setTime(paused ? 0 : (int) ((now - movieStart) % duration));
        float sx = movie.width() > 0 ? (float) getWidth() / movie.width() : 1f;
        float sy = movie.height() > 0 ? (float) getHeight() / movie.height() : 1f;
        // The smaller factor keeps the aspect ratio, and drawing starts at the top-left. For
        // example, a 200x100 view and a 100x100 movie give sx 2 and sy 1, so s is 1.
        float s = Math.min(sx, sy);
        canvas.save();
        canvas.scale(s, s);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!paused) {
            // Each frame requests the next one, so animation continues for as long as a movie is
            // set and not paused.
            postInvalidateOnAnimation();
        }
    }
}
