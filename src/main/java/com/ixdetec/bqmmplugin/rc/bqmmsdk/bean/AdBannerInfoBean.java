/*
 * Serializable holder for one store banner, with plain getters and setters and no logic. Each
 * getter returns whatever the last setter stored, and fields never set stay null, or false for
 * active.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A store banner as the store shows it.
 */
public class AdBannerInfoBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization from computing one from the class shape,
     * so adding compatible fields does not break reading older serialized banners.
     */
    private static final long serialVersionUID = 1L;

    private String guid;
    private String bannerName;
    private String codeField;
    private Date createtime;
    private Date updatetime;
    private boolean active;
    /**
     * Null until setEmojiPackages runs. The getter hands back this same list, not a copy, so a
     * caller's changes show up in the banner.
     */
    private List<EmojiPackage> emojiPackages;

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
