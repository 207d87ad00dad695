package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.res.TypedArray;

/**
 * Receives the attributes together with the indices that were requested, in request order.
 */
public interface AttrsReader {
    /**
     * @param ta the typedArray
     * @param attrsArray the attrs ID
     */
    void readAttributes(TypedArray ta, int[] attrsArray);
}
