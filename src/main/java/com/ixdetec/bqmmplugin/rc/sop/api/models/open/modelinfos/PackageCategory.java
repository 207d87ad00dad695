/*
 * Plain data holder for one package category and the packages in it, with code, name, active flag
 * and region. CategoryService's callback receives it as the typed result of the "store" query, and
 * each field has only a getter and a setter.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

import java.util.List;

/**
 * A category of emoticon packages (code "recommend" or "preloads" among others).
 */
public class PackageCategory {
    private String guid;
    private String categoryName;
    /**
     * Holds the category code the service uses, such as "recommend" or "preloads".
     */
    private String codeField;
    /**
     * Spelled emoticonPackages here, while AdBannerInfo spells its list emoticionPackages, so code
     * that copies between the two must call each class's own accessors.
     */
    private List<EmoticonPackage> emoticonPackages;
    /**
     * Defaults to false until setIsActive is called.
     */
    private boolean isActive;
    /**
     * Null until setRegion is called; no code shown here reads it.
     */
    private String region;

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

    public List<EmoticonPackage> getEmoticonPackages() {
        return emoticonPackages;
    }

    public void setEmoticonPackages(List<EmoticonPackage> emoticonPackages) {
        this.emoticonPackages = emoticonPackages;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
