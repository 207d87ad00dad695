/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

class SpareHolder {
}
