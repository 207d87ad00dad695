/*
 * Plain data holder for one store banner and the packages it shows. BannerService.parse fills it
 * from the reply's data object, and each field has only a getter and a setter.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

import java.util.Date;
import java.util.List;

/**
 * A store banner and the packages it shows.
 */
public class AdBannerInfo {
    private String guid;
    private String bannerName;
    /**
     * Holds the reply's "code" member, for example "index" for the store's first page.
     */
    private String codeField;
    /**
     * BannerService builds both dates from numbers in the reply, read as milliseconds since 1970;
     * they stay null when the reply has none.
     */
    private Date createtime;
    private Date updatetime;
    /**
     * The field itself defaults to false, but BannerService.parse sets true when the reply lacks
     * isActive.
     */
    private boolean isActive;
    /**
     * After BannerService.parse this list is never null for a banner with data; it is empty when
     * the reply has no emoticion_packages array.
     */
    private List<EmoticonPackage> emoticionPackages;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getCodeField() {
        return codeField;
    }

    public void setCodeField(String codeField) {
        this.codeField = codeField;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public List<EmoticonPackage> getEmoticionPackages() {
        return emoticionPackages;
    }

    public void setEmoticionPackages(List<EmoticonPackage> emoticionPackages) {
        this.emoticionPackages = emoticionPackages;
    }
}
