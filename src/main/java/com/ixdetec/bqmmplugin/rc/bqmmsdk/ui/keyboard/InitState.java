/*
 * Lists four initialisation states as plain constants, with no fields or behaviour.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

public enum InitState {
    init, initFailed, inited, error
}
