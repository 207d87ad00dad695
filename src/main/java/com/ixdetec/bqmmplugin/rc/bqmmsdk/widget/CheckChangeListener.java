/*
 * Callback told which grid position a drag now covers, or -1.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

public interface CheckChangeListener {
    void onPositionChanged(int position);
}
