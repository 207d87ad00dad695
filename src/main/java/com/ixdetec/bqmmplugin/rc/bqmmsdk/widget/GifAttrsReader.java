/*
 * Copies two XML attributes into a GifMovieView: index 0 becomes its movie resource id, default
 * -1, and index 1 its paused flag, default false.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.res.TypedArray;

class GifAttrsReader implements AttrsReader {

    final GifMovieView movieView;

    GifAttrsReader(GifMovieView movieView) {
        this.movieView = movieView;
    }

    @Override
    public void readAttributes(TypedArray ta, int[] styleableArray) {
        movieView.movieResourceId = ta.getResourceId(styleableArray[0], -1);
        movieView.paused = ta.getBoolean(styleableArray[1], false);
    }

}
