/*
 * Serializable row describing one cached image file. ImageManager fills it after a download and
 * finds it again when clearing the cache.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;

/**
 * A cached image file: the hash of its url, where it is stored and how (stance, e.g. CACHE).
 */
public class ImageRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * ImageManager stores url.hashCode() here. Different urls can share a hash, which is why url
     * is kept in full too.
     */
    private int urlHash;
    private String url;
    private String path;
    /**
     * ImageManager writes "CACHE" here, and clearCache works only on the records the DAO returns
     * as cached.
     */
    private String stance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUrlHash() {
        return urlHash;
    }

    public void setUrlHash(int urlHash) {
        this.urlHash = urlHash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStance() {
        return stance;
    }

    public void setStance(String stance) {
        this.stance = stance;
    }
}
