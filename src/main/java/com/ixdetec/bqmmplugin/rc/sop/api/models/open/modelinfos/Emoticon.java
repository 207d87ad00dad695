/*
 * Plain data holder for one emoticon: its text and code, two image fields, tags, the id of its
 * package and an emoji flag. Each field has only accessors, and none of them checks or converts
 * values.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

import java.util.List;

/**
 * An emoticon as the emoji service sends it.
 */
public class Emoticon {
    private String guid;
    private String emoText;
    private String emoCode;
    private String thumbail;
    private String mainImage;
    /**
     * Null until setTags is called; no code shown here fills it.
     */
    private List<Tags> tags;
    /**
     * Named with an underscore and read and written through getPackage_id and setPackage_id.
     */
    private String package_id;
    /**
     * Written through the method isEmoji(boolean) and read through getIsEmoji(); it defaults to
     * false.
     */
    private boolean isEmoji;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEmoText() {
        return emoText;
    }

    public void setEmoText(String emoText) {
        this.emoText = emoText;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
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

    public List<Tags> getTags() {
        return tags;
    }

    public void setTags(List<Tags> tags) {
        this.tags = tags;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public boolean getIsEmoji() {
        return isEmoji;
    }

    public void isEmoji(boolean isEmoji) {
        this.isEmoji = isEmoji;
    }
}
