/*
 * Serializable holder for one emoji. Setters fill it and getters read it back without checks or
 * conversions.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;

/**
 * An emoji as the plugin shows and stores it (one row of its table): codes, text, image urls and
 * the local paths of the downloaded thumbnail and image.
 */
public class Emoji implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The int id defaults to 0 until set, so a fresh Emoji and one whose id is 0 look the same.
     */
    private int id;
    private String guid;
    private String emoCode;
    private String emoText;
    /**
     * Holds the thumbnail url. Its local file path is kept separately in pathofThumb.
     */
    private String thumbail;
    private String mainImage;
    private String packageId;
    /**
     * Null until a download finishes. EmojiFileTask sets it for kind 1 and sets pathofImage for
     * any other kind, then saves the emoji.
     */
    private String pathofThumb;
    private String pathofImage;
    /**
     * A boolean read through isEmoji() and written through setIsEmoji(), unlike isDefaultEmoji,
     * which is kept as text.
     */
    private boolean isEmoji;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text.
     */
    private String isDefaultEmoji;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
    }

    public String getEmoText() {
        return emoText;
    }

    public void setEmoText(String emoText) {
        this.emoText = emoText;
    }

    public String getThumbail() {
        return thumbail;
    }

    public void setThumbail(String thumbail) {
        this.thumbail = thumbail;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPathofThumb() {
        return pathofThumb;
    }

    public void setPathofThumb(String pathofThumb) {
        this.pathofThumb = pathofThumb;
    }

    public String getPathofImage() {
        return pathofImage;
    }

    public void setPathofImage(String pathofImage) {
        this.pathofImage = pathofImage;
    }

    public boolean isEmoji() {
        return isEmoji;
    }

    public void setIsEmoji(boolean isEmoji) {
        this.isEmoji = isEmoji;
    }

    public String getIsDefaultEmoji() {
        return isDefaultEmoji;
    }

    public void setIsDefaultEmoji(String isDefaultEmoji) {
        this.isDefaultEmoji = isDefaultEmoji;
    }
}
