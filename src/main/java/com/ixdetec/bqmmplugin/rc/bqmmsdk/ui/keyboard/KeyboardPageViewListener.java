/*
 * Callback that receives a keyboard page's view along with its index.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;

public interface KeyboardPageViewListener {
    public void onPageViewAttached(int index, View view);
}
