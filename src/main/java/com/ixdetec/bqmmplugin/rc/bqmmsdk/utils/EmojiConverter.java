/*
 * Copies API model objects (emoticon packages, emoticons, ad banners, package categories) into the
 * SDK's display beans, field by field. The conversions nest. A banner or category converts its
 * package list, and each package converts its emoticon list through toEmoji. List converters keep
 * input order and return null for a null list, except toPackageCategoryBeans, which needs a
 * non-null list. Every method is static and keeps no state.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiPathResolver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.AdBannerInfoBean;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.List;

public class EmojiConverter {

    /**
     * 将接口返回的EmoticonPackage包装成界面显示的EmojiPackage
     */
    public static EmojiPackage toEmojiPackage(Context ctx, EmoticonPackage emoticonPackage, boolean isDownloaded) {
        EmojiPackage tempEmojiPackage = new EmojiPackage();
        tempEmojiPackage.setAuthor(emoticonPackage.getAuthor());
        tempEmojiPackage.setBanner(emoticonPackage.getBanner());
        tempEmojiPackage.setChatIcon(emoticonPackage.getChatIcon());
        // The local chat-icon path is set only for downloaded packages; otherwise it keeps the
        // EmojiPackage default.
        if (isDownloaded) {
            tempEmojiPackage.setPathofchatIcon(EmojiPathResolver.getFilePath(ctx, emoticonPackage.getGuid(), "", 0));
        }
        tempEmojiPackage.setCopyright(emoticonPackage.getCopyright());
        tempEmojiPackage.setCover(emoticonPackage.getCover());
        tempEmojiPackage.setCreatetime(emoticonPackage.getCreatetime());
        tempEmojiPackage.setDisplayOrder(emoticonPackage.getDisplayOrder());
        tempEmojiPackage.setGuid(emoticonPackage.getGuid());
        tempEmojiPackage.setIntro(emoticonPackage.getIntro());
        tempEmojiPackage.setName(emoticonPackage.getName());
        tempEmojiPackage.setType(emoticonPackage.getType());
        tempEmojiPackage.setUpdatetime(emoticonPackage.getUpdatetime());
        tempEmojiPackage.setIshaddown(isDownloaded);
        // Every converted package gets "1" as its default-package flag, whatever the server sent.
        tempEmojiPackage.setIsDefaultPackage("1");
        tempEmojiPackage.setPromotion(emoticonPackage.getPromotion());
        tempEmojiPackage.setIs_emoji(emoticonPackage.getIs_emoji());
        tempEmojiPackage.setRecommend_pic(emoticonPackage.getRecommend_pic());
        tempEmojiPackage.setPreload(emoticonPackage.getPreload());
        // A null emoticon list stays null on the package, because toEmojiList passes null through.
        tempEmojiPackage.setEmojis(toEmojiList(emoticonPackage.getEmoticions()));
        return tempEmojiPackage;
    }

    /**
     * Copies one emoticon. The text is trimmed, so getEmoText must be non-null, and surrounding
     * spaces from the server are dropped.
     */
    public static Emoji toEmoji(Emoticon emoticon) {
        Emoji tempEmoji = new Emoji();
        tempEmoji.setGuid(emoticon.getGuid());
        tempEmoji.setEmoCode(emoticon.getEmoCode());
        tempEmoji.setEmoText(emoticon.getEmoText().trim());
        tempEmoji.setMainImage(emoticon.getMainImage());
        tempEmoji.setThumbail(emoticon.getThumbail());
        // The package id is copied only when present, so a missing id leaves the Emoji's own
        // default in place.
        if (emoticon.getPackage_id() != null) {
            tempEmoji.setPackageId(emoticon.getPackage_id());
        }
        tempEmoji.setIsEmoji(emoticon.getIsEmoji());
        return tempEmoji;
    }

    /**
     * A null input gives null, not an empty list. An empty input gives an empty list.
     */
    public static List<Emoji> toEmojiList(List<Emoticon> emoticions) {
        List<Emoji> emojis = null;
        if (emoticions != null) {
            emojis = new ArrayList<>();
            for (int i = 0; i < emoticions.size(); i++) {
                emojis.add(EmojiConverter.toEmoji(emoticions.get(i)));
            }
        }
        return emojis;
    }

    /**
     * Treats every package as downloaded, so each one gets its local chat-icon path. Banner and
     * category conversions use this path too.
     */
    public static List<EmojiPackage> toEmojiPackages(Context ctx, List<EmoticonPackage> emoticonPackages) {
        return toEmojiPackagesFlagged(ctx, emoticonPackages, true);
    }

    /**
     * One flag applies to all packages. It is unboxed per package, so it must be non-null whenever
     * the list is non-empty.
     */
    public static List<EmojiPackage> toEmojiPackagesFlagged(Context ctx, List<EmoticonPackage> emoticonPackages, Boolean isDownloaded) {
        List<EmojiPackage> emojiPackages = null;
        if (emoticonPackages != null) {
            emojiPackages = new ArrayList<>();
            for (int i = 0; i < emoticonPackages.size(); i++) {
                emojiPackages.add(EmojiConverter.toEmojiPackage(ctx, emoticonPackages.get(i), isDownloaded.booleanValue()));
            }
        }
        return emojiPackages;
    }

    /**
     * Copies the banner's plain fields and converts its packages as downloaded. A null package
     * list leaves the bean's list null.
     */
    public static AdBannerInfoBean toAdBannerInfoBean(Context ctx, AdBannerInfo bannerInfo) {
        AdBannerInfoBean tempAdBannerInfoBean = new AdBannerInfoBean();
        tempAdBannerInfoBean.setGuid(bannerInfo.getGuid());
        tempAdBannerInfoBean.setBannerName(bannerInfo.getBannerName());
        tempAdBannerInfoBean.setCodeField(bannerInfo.getCodeField());
        tempAdBannerInfoBean.setCreatetime(bannerInfo.getCreatetime());
        tempAdBannerInfoBean.setUpdatetime(bannerInfo.getUpdatetime());
        tempAdBannerInfoBean.setActive(bannerInfo.getIsActive());
        tempAdBannerInfoBean.setEmojiPackages(toEmojiPackages(ctx, bannerInfo.getEmoticionPackages()));
        return tempAdBannerInfoBean;
    }

    /**
     * Same shape as the banner conversion: plain fields are copied and packages are converted as
     * downloaded.
     */
    public static PackageCategoryBean toPackageCategoryBean(Context ctx, PackageCategory pc) {
        PackageCategoryBean tempBean = new PackageCategoryBean();
        tempBean.setGuid(pc.getGuid());
        tempBean.setCategoryName(pc.getCategoryName());
        tempBean.setCodeField(pc.getCodeField());
        tempBean.setActive(pc.getIsActive());
        tempBean.setEmojiPackages(toEmojiPackages(ctx, pc.getEmoticonPackages()));
        return tempBean;
    }

    /**
     * Iterates without a null check, so pcList must be non-null. An empty list yields an empty
     * result.
     */
    public static List<PackageCategoryBean> toPackageCategoryBeans(Context ctx, List<PackageCategory> pcList) {
        List<PackageCategoryBean> pcbList = new ArrayList<>();
        for (int i = 0; i < pcList.size(); i++) {
            pcbList.add(toPackageCategoryBean(ctx, pcList.get(i)));
        }
        return pcbList;
    }
}
