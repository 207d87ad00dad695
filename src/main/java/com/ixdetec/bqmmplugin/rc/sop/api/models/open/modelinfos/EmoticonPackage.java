/*
 * Plain data holder for one emoticon package as the emoji service describes it: names and texts,
 * image fields, dates, order, its emoticons and tags, and several flags. BannerService.parse fills
 * only part of it from each element of a banner's emoticion_packages array, and the fields it does
 * not set keep their Java defaults. Each field has one getter and one setter.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

import java.util.Date;
import java.util.List;

/**
 * An emoticon package as the emoji service sends it.
 */
public class EmoticonPackage {
    private String guid;
    private String name;
    private String banner;
    private String intro;
    private String copyright;
    private String author;
    /**
     * BannerService.parse does not set createtime or updatetime on packages, so both stay null for
     * packages that come from a banner.
     */
    private Date createtime;
    private Date updatetime;
    /**
     * Defaults to 0 and is not set by BannerService.parse, so packages built there all share
     * displayOrder 0.
     */
    private int displayOrder;
    /**
     * Null unless setEmoticions is called; BannerService.parse does not fill it, so a banner's
     * packages carry no emoticon list.
     */
    private List<Emoticon> emoticions;
    /**
     * Null unless setTags is called; banner parsing does not set it.
     */
    private List<Tags> tags;
    private String type;
    /**
     * Filled from the reply member chat_icon; it stays null when that member is absent.
     */
    private String chatIcon;
    private String cover;
    /**
     * BannerService reads this with optInt, so a missing or non-numeric promotion member gives 0.
     */
    private int promotion;
    /**
     * BannerService reads this with optBoolean, so a missing is_emoji member gives false.
     */
    private boolean is_emoji;
    /**
     * Filled from recommend_pic when the member is present, null otherwise.
     */
    private String recommend_pic;
    /**
     * Not set by BannerService.parse; null unless setMd5 is called.
     */
    private String md5;
    /**
     * Kept as the reply's text; BannerService copies it with optString and a null fallback.
     */
    private String preload;
    /**
     * Not set by banner parsing, so it stays null for packages that come from a banner.
     */
    private String restrict_region;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public List<Emoticon> getEmoticions() {
        return emoticions;
    }

    public void setEmoticions(List<Emoticon> emoticions) {
        this.emoticions = emoticions;
    }

    public List<Tags> getTags() {
        return tags;
    }

    public void setTags(List<Tags> tags) {
        this.tags = tags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChatIcon() {
        return chatIcon;
    }

    public void setChatIcon(String chatIcon) {
        this.chatIcon = chatIcon;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getPromotion() {
        return promotion;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public boolean getIs_emoji() {
        return is_emoji;
    }

    public void setIs_emoji(boolean is_emoji) {
        this.is_emoji = is_emoji;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public void setRecommend_pic(String recommend_pic) {
        this.recommend_pic = recommend_pic;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPreload() {
        return preload;
    }

    public void setPreload(String preload) {
        this.preload = preload;
    }

    public String getRestrict_region() {
        return restrict_region;
    }

    public void setRestrict_region(String restrict_region) {
        this.restrict_region = restrict_region;
    }
}
