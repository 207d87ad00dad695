/*
 * Serializable record of a decoded sticker's frames, with two lists read side by side.
 * ImageStreamWriter builds one with a single frame and stores it through DownloadStatusReporter.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of a decoded sticker: one file per frame and how long each is shown (ms).
 */
public class GifAnimation implements Serializable {
    private static final long serialVersionUID = 1L;

    private String guid;
    /**
     * Set on its own and not derived from the list sizes. ImageStreamWriter sets 1 and adds
     * exactly one path and one duration.
     */
    private int frameCount;
    /**
     * Parallel to frameDurations: the path at index i is shown for the duration at index i.
     */
    private List<String> framePaths = new ArrayList<String>();
    private List<Integer> frameDurations = new ArrayList<Integer>();

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public List<String> getFramePaths() {
        return framePaths;
    }

    public void setFramePaths(List<String> framePaths) {
        this.framePaths = framePaths;
    }

    public List<Integer> getFrameDurations() {
        return frameDurations;
    }

    public void setFrameDurations(List<Integer> frameDurations) {
        this.frameDurations = frameDurations;
    }
}
