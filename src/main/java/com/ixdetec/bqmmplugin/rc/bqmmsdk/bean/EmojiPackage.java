/*
 * Serializable holder for one emoji package and its emoji list. It is plain getters and setters,
 * except that downstate and emojis start with values instead of null. No field is kept in step
 * with another: downstate, ishaddown and downloadpro are each changed only through their own
 * setters.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * An emoji package as the plugin shows and stores it (one row of its table; the emojis are
 * stored in their own table). downstate: "0" not downloaded, "1" downloaded; tab_type:
 * "0" recommend, "1" preload, "2" default; isDefaultPackage "0"/"1".
 */
public class EmojiPackage implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized packages readable after compatible changes
     * to the fields.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String guid;
    private String name;
    private String banner;
    private String intro;
    private String copyright;
    private String author;
    private Date createtime;
    private Date updatetime;
    /**
     * Plain int that defaults to 0. Nothing here sorts by it.
     */
    private int displayOrder;
    private String type;
    private String chatIcon;
    private String pathofchatIcon;
    private String cover;
    /**
     * Plain int that defaults to 0 until set.
     */
    private int promotion;
    /**
     * Read through is_emoji() and written through setIs_emoji(), so bean tools that expect the
     * isX/setX naming may not pair them.
     */
    private boolean is_emoji;
    private String recommend_pic;
    /**
     * Stored as given; nothing in this class computes or checks it.
     */
    private String md5;
    private String preload;
    private String restrict_region;
    /**
     * Starts at "0" rather than null, so a package built in code reads as not yet downloaded until
     * setDownstate changes it.
     */
    private String downstate = "0";
    /**
     * Changed only through the two setDownloadpro overloads. Both store a float, and the int one
     * widens its argument, so setDownloadpro(50) stores 50.0f.
     */
    private float downloadpro;
    private String isDefaultPackage;
    /**
     * Separate from downstate. Setting one does not update the other.
     */
    private boolean ishaddown;
    private String tab_type;
    /**
     * Starts as an empty ArrayList, so getEmojis is never null unless setEmojis(null) is called.
     * The getter returns this list itself, so callers that add to it change the package.
     */
    private List<Emoji> emojis = new ArrayList<Emoji>();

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

    public String getPathofchatIcon() {
        return pathofchatIcon;
    }

    public void setPathofchatIcon(String pathofchatIcon) {
        this.pathofchatIcon = pathofchatIcon;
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

    public boolean is_emoji() {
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

    public String getDownstate() {
        return downstate;
    }

    public void setDownstate(String downstate) {
        this.downstate = downstate;
    }

    public float getDownloadpro() {
        return downloadpro;
    }

    public void setDownloadpro(float downloadpro) {
        this.downloadpro = downloadpro;
    }

    public String getIsDefaultPackage() {
        return isDefaultPackage;
    }

    public void setIsDefaultPackage(String isDefaultPackage) {
        this.isDefaultPackage = isDefaultPackage;
    }

    public boolean isIshaddown() {
        return ishaddown;
    }

    public void setIshaddown(boolean ishaddown) {
        this.ishaddown = ishaddown;
    }

    public String getTab_type() {
        return tab_type;
    }

    public void setTab_type(String tab_type) {
        this.tab_type = tab_type;
    }

    public List<Emoji> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<Emoji> emojis) {
        this.emojis = emojis;
    }

    /**
     * A call with an int argument picks this overload over the float one. Both leave the same
     * value in downloadpro.
     */
    public void setDownloadpro(int downloadpro) {
        this.downloadpro = downloadpro;
    }
}
