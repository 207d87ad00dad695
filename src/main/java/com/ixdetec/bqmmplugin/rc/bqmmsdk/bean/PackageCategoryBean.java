/*
 * Serializable holder for one store category and the packages listed under it. It is getters and
 * setters with no logic, and fields never set stay null, or false for active.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A package category as the store shows it.
 */
public class PackageCategoryBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized categories readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String guid;
    private String categoryName;
    private String codeField;
    private boolean active;
    /**
     * Null until set. The getter returns this list itself, not a copy.
     */
    private List<EmojiPackage> emojiPackages;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCodeField() {
        return codeField;
    }

    public void setCodeField(String codeField) {
        this.codeField = codeField;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<EmojiPackage> getEmojiPackages() {
        return emojiPackages;
    }

    public void setEmojiPackages(List<EmojiPackage> emojiPackages) {
        this.emojiPackages = emojiPackages;
    }
}
