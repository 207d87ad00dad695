// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.NEMediaPlayer), a player device
// that can't be had here: it plays nothing and only keeps its log level.
package com.netease.neliveplayer;

public class NEMediaPlayer {
    private int logLevel;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
