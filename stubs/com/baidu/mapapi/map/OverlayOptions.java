// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the description of something to put on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
