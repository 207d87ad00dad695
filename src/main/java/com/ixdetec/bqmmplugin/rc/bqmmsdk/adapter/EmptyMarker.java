/*
 * Has no fields or behavior; it declares only a package-private no-argument constructor.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

class EmptyMarker {
    EmptyMarker() {
    }
}
