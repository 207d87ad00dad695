// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.NEMediaPlayer), a player device
// that can't be had here: it plays nothing and logs nothing.
package com.netease.neliveplayer;

public class NEMediaPlayer {
    public void setLogLevel(int level) {
    }
}
