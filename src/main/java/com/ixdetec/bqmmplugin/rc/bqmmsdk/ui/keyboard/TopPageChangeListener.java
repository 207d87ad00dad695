package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

/**
 * Told when the user starts dragging the keyboard's package pager.
 */
public interface TopPageChangeListener {
    void onTopPageChanged(int curIndex, int count);
}
