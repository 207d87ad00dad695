package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

/**
 * Listener the keyboard pager adapter holds for its pages' clicks.
 */
public interface KeyboardEventListener {
}
