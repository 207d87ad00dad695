/*
 * Serializable holder of what one tracked event is about: package, emoji, category, keyword,
 * flags, position and promotion. Each field has one getter and one setter, and no method does
 * anything more than read or write its field.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms;

import java.io.Serializable;

/**
 * What a tracked event is about: the package, emoji, position and so on.
 */
public class BQMMEventParam implements Serializable {
    /**
     * Fixed version id for Java serialization; a serialized instance is rejected when it is read
     * back by a class that declares a different id.
     */
    private static final long serialVersionUID = 1L;

    private String packageId;
    private String emojiId;
    private String emojiCode;
    private String categoryId;
    private String keyword;
    /**
     * Kept as a String rather than a boolean, so callers store and compare its text as given.
     */
    private String isNew;
    private String unicodeString;
    /**
     * Starts at -1 rather than 0, so a value of -1 means setIndex was never called or was given
     * -1, and position 0 stays distinct from "not set".
     */
    private int index = -1;
    /**
     * Defaults to 0 when setPromotion is never called.
     */
    private int promotion;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getEmojiCode() {
        return emojiCode;
    }

    public void setEmojiCode(String emojiCode) {
        this.emojiCode = emojiCode;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getUnicodeString() {
        return unicodeString;
    }

    public void setUnicodeString(String unicodeString) {
        this.unicodeString = unicodeString;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPromotion() {
        return promotion;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }
}
