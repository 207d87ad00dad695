/*
 * Receives the result of an image fetch: either a drawable or a failure.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.graphics.drawable.Drawable;

public interface ImageLoadListener {

    void onFailed();

    void onLoaded(Drawable result);
}
