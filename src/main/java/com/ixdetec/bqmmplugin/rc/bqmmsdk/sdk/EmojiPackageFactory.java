/*
 * Builds two built-in sticker packages from JSON text embedded in the code and registers them
 * locally. Each public getter parses its string with parsePackage, which reads the package keys
 * and hands the emoticon array to parseEmojis and then parseEmoji for each element. The parsed
 * package then goes to initPackage. initPackage starts a background download of the chat icon into
 * a per-package cache folder, records the chat icon path, and stores the package and its emojis
 * through EmojiDao. Nothing is kept between calls, so every call parses the string again, starts a
 * new download thread and saves again.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiPathResolver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built-in package factory.
 */

public class EmojiPackageFactory {

    /**
     * Returns the package described by the first embedded string, with its eight emojis, after it
     * has been saved and its icon download started.
     */
    public static EmojiPackage getGreatestHitsPackage() {
        EmojiPackage emojiPackage = new EmojiPackage();
        // The emoticon list sits under the key emoticions, and parsePackage reads that exact
        // spelling; renaming the key on either side would leave the package without emojis.
        String greatestHitsPackJsonStr = "{\"guid\":\"09584e826b864bc2a6aeba08b61cae36\",\"name\":\"GREATEST HITS\",\"banner\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/banner/1470819602290_750x400.jpg\",\"intro\":\"Zing, Hi, Well done! All the popular stickers here to help you be a phat talker.\",\"briefIntro\":\"\",\"copyright\":\"Sticker Studio\",\"author\":\"Sticker Studio\",\"createtime\":1468925733000,\"updatetime\":1470819652000,\"emoticions\":[{\"guid\":\"48e17b19b10e49aea659c41b4fe2d631\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817951107_01.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"bye\",\"emo_code\":\"hwjxzj\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817951026_01.gif\",\"is_emoji\":false,\"display_order\":1,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"bc8733d0da7b40528634ecc1bca3bec0\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817951478_02.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"sorry\",\"emo_code\":\"hwjxdbq\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817951384_02.gif\",\"is_emoji\":false,\"display_order\":2,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"306232b6332a4ea7b3e088cc302e4c24\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817951798_03.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"kiss\",\"emo_code\":\"hwjxqq\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817951693_03.gif\",\"is_emoji\":false,\"display_order\":3,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"7b221624f567440f8ee9317ba70d9247\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817952099_04.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"goodnight\",\"emo_code\":\"hwjxwa\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817952005_04.gif\",\"is_emoji\":false,\"display_order\":4,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"8fe6b486eea940c5a3daa5d6239e0f3e\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817952437_05.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"hello\",\"emo_code\":\"hwjxnh\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817952326_05.gif\",\"is_emoji\":false,\"display_order\":5,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"81cea6951aac483a8947f8295f3eb7eb\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817952810_06.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"yes\",\"emo_code\":\"hwjxdd\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817952566_06.gif\",\"is_emoji\":false,\"display_order\":6,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"d44e3aba9dd84eb08eef8357e8205055\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817953377_07.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"good\",\"emo_code\":\"hwjxbd\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817953104_07.gif\",\"is_emoji\":false,\"display_order\":7,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"525e2beeb1794a6daed5484c48ae2030\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817953656_08.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"LOL\",\"emo_code\":\"hwjxdx\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817953632_08.gif\",\"is_emoji\":false,\"display_order\":8,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null}],\"type\":\"static\",\"cover\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/cover/1470819621309_240x240.png\",\"promotion\":0,\"preload\":\"\",\"source\":\"\",\"industry\":\"\",\"chat_icon\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/chaticon/1470819630489_50x50.png\",\"is_emoji\":false,\"recommend_pic\":\"http://cdn.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/recommendPic/1470819625926_262x262.png\",\"sale_area\":\"\",\"show_copyright\":false}";
        try {
            JSONObject jsonObject = new JSONObject(greatestHitsPackJsonStr);
            emojiPackage = parsePackage(jsonObject);
        } catch (JSONException e) {
            // A parse failure is only printed here, and execution continues with the blank
            // EmojiPackage assigned before the try block.
            e.printStackTrace();
        }
        // Registration runs on every call and after parsing, so the caller receives a package
        // whose chat icon path is already set.
        initPackage(emojiPackage);
        return emojiPackage;
    }

    /**
     * Follows the same flow as getGreatestHitsPackage for the second embedded string, whose type
     * is dynamic rather than static. Its first emoji carries one keyword object, but parseEmoji
     * does not read keywords.
     */
    public static EmojiPackage getFeaturedPackage() {
        EmojiPackage emojiPackage = new EmojiPackage();
        // This string holds non-ASCII text, so the source file must be compiled with an encoding
        // that keeps those characters intact.
        String featuredPackJsonStr = "{\"guid\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"name\":\"精选表情\",\"banner\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/banner/1469097895308_750x400.jpg\",\"intro\":\"超多表情助你聊天嗨到爆！卖萌傲娇萌贱都可以，骚年，约么？\",\"briefIntro\":\"卖萌傲娇萌贱都可以\",\"copyright\":\"贴图工坊\",\"author\":\"贴图工坊\",\"createtime\":1469004803000,\"updatetime\":1469185163000,\"emoticions\":[{\"guid\":\"4807642f75174ded87f8cf2dfa25d4b8\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004703328_01.png\",\"tags\":null,\"keyword\":[{\"guid\":\"25f844f034214975b324449266c12bbb\",\"category\":\"联想关键词\",\"text\":\"伤心\",\"createtime\":1467882813000,\"emoji\":null}],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"Hi\",\"emo_code\":\"mrdh\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004703228_01.gif\",\"is_emoji\":false,\"display_order\":1,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"e0eb4552ad2d4d3eab41e73e51f73c3c\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004703564_02.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"爱你\",\"emo_code\":\"mrdqq\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004703550_02.gif\",\"is_emoji\":false,\"display_order\":2,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"4c6cfc514ce44b66b8d1906752e48189\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004704105_03.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"鼓掌\",\"emo_code\":\"mrdbgz\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004703844_03.gif\",\"is_emoji\":false,\"display_order\":3,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"a2603b97a9b849fdae7cca43ec89d754\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004704713_04.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"生气\",\"emo_code\":\"mrdsq\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004704339_04.gif\",\"is_emoji\":false,\"display_order\":4,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"3c0936d2ea9e42cc98c6f6daa1964aa7\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004705332_05.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"送花\",\"emo_code\":\"mrdsh\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004705032_05.gif\",\"is_emoji\":false,\"display_order\":5,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"4c6fc4bb60534924b4354fdd1d2f301b\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004705657_06.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"泪奔\",\"emo_code\":\"mrdlb\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004705573_06.gif\",\"is_emoji\":false,\"display_order\":6,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"23d100e0e8a847a4b68016b0d08b1d52\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004706182_07.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"红包\",\"emo_code\":\"mrdfhb\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004706004_07.gif\",\"is_emoji\":false,\"display_order\":7,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"5d1bbeb9838a45d9bb1bd0385e6bd8f3\",\"thumbail\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004706669_08.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"惊吓\",\"emo_code\":\"mrdjx\",\"main_image\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004706641_08.gif\",\"is_emoji\":false,\"display_order\":8,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null}],\"type\":\"dynamic\",\"cover\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/cover/1469097865862_240x240.png\",\"promotion\":0,\"preload\":\"\",\"source\":\"\",\"industry\":\"\",\"chat_icon\":\"http://cdn.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/chaticon/1469004682730_50x50.png\",\"is_emoji\":false,\"recommend_pic\":\"\",\"sale_area\":\"\",\"show_copyright\":false}";
        try {
            JSONObject jsonObject = new JSONObject(featuredPackJsonStr);
            emojiPackage = parsePackage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initPackage(emojiPackage);
        return emojiPackage;
    }

    /**
     * The package's guid selects the cache subfolder and its chat icon URL is the download source,
     * so both should be set before this runs.
     */
    private static void initPackage(EmojiPackage emojiPackage) {
        File file = CacheFileUtils.getDiskCacheDir(BQMM.getInstance().getApplicationContext(),
                getCachePath(emojiPackage.getGuid()));
        // The download runs on a new thread that is never joined, so this method goes on to the
        // DAO writes while the icon file may not exist yet; no result or failure of the download
        // comes back here.
        Thread chatIconSaveThread = new Thread(new ChatIconSaveTask(emojiPackage, file));
        chatIconSaveThread.start();

        // emojiPackage's path of chat icon
        String emoPath = EmojiPathResolver.getEmojiPath(BQMM.getInstance().getApplicationContext(), emojiPackage.getGuid(),
                "", 0);
        // The path comes from EmojiPathResolver for this guid and is set whether or not the
        // download has finished.
        emojiPackage.setPathofchatIcon(emoPath);

        // store the package and each of its emojis
        EmojiDao emojiDao = EmojiDao.getInstance();
        // The package is saved before its emojis.
        emojiDao.saveEmojiPackage(emojiPackage);
        // Emojis are saved one at a time in list order, which in both embedded strings matches
        // display_order 1 to 8.
        for (int i = 0; i < emojiPackage.getEmojis().size(); i++) {
            emojiDao.saveEmoji(emojiPackage.getEmojis().get(i));
        }
    }

    /**
     * Builds the relative cache folder for a package; for example, guid abc becomes
     * mmemoji_cache/abc where the separator is a slash.
     */
    private static String getCachePath(String guid) {
        return "mmemoji_cache" + File.separator + guid;
    }

    /**
     * Copies each recognised key from a package object into a new EmojiPackage and returns null
     * for null input.
     */
    private static EmojiPackage parsePackage(JSONObject data) throws JSONException {
        EmojiPackage emojiPackage;
        if (data == null) {
            emojiPackage = null;
        } else {
            emojiPackage = new EmojiPackage();
            // Every optional key is guarded with isNull, which in org.json is true both for an
            // absent key and for a JSON null. Keys these strings lack, such as md5_code or a
            // package-level display_order, therefore leave the field unset instead of throwing.
            if (data.isNull("guid") == false) {
                emojiPackage.setGuid(data.getString("guid"));
            }
            if (data.isNull("name") == false) {
                emojiPackage.setName(data.getString("name"));
            }
            if (data.isNull("banner") == false) {
                emojiPackage.setBanner(data.getString("banner"));
            }
            if (data.isNull("intro") == false) {
                emojiPackage.setIntro(data.getString("intro"));
            }
            if (data.isNull("copyright") == false) {
                emojiPackage.setCopyright(data.getString("copyright"));
            }
            if (data.isNull("author") == false) {
                emojiPackage.setAuthor(data.getString("author"));
            }
            if (data.isNull("createtime") == false) {
                // createtime and updatetime hold epoch milliseconds, and the long value is wrapped
                // directly in a Date; for example, 1469004803000 for the second package.
                emojiPackage.setCreatetime(new Date(data.getLong("createtime")));
            }
            if (data.isNull("updatetime") == false) {
                emojiPackage.setUpdatetime(new Date(data.getLong("updatetime")));
            }
            if (data.isNull("display_order") == false) {
                emojiPackage.setDisplayOrder(data.getInt("display_order"));
            }
            // The array is passed to parseEmojis; a JSONException from any required emoji key
            // propagates out of this method to the getter's catch.
            if (data.isNull("emoticions") == false) {
                JSONArray emos = data.getJSONArray("emoticions");
                List<Emoji> emojiList = parseEmojis(emos);
                emojiPackage.setEmojis(emojiList);
            }
            if (data.isNull("type") == false) {
                emojiPackage.setType(data.getString("type"));
            }
            if (data.isNull("chat_icon") == false) {
                emojiPackage.setChatIcon(data.getString("chat_icon"));
            }
            if (data.isNull("cover") == false) {
                emojiPackage.setCover(data.getString("cover"));
            }
            if (data.isNull("promotion") == false) {
                emojiPackage.setPromotion(data.getInt("promotion"));
            }
            if (data.isNull("is_emoji") == false) {
                emojiPackage.setIs_emoji(data.getBoolean("is_emoji"));
            }
            if (data.isNull("recommend_pic") == false) {
                emojiPackage.setRecommend_pic(data.getString("recommend_pic"));
            }
            if (data.isNull("md5_code") == false) {
                emojiPackage.setMd5(data.getString("md5_code"));
            }
            if (data.isNull("preload") == false) {
                emojiPackage.setPreload(data.getString("preload"));
            }
            if (data.isNull("restrict_region") == false) {
                emojiPackage.setRestrict_region(data.getString("restrict_region"));
            }
            // isDefaultPackage
            emojiPackage.setIsDefaultPackage("1");
            // Both markers are set for every package built here, regardless of what the JSON
            // contains.
            emojiPackage.setTab_type("2");
        }
        return emojiPackage;
    }

    /**
     * Parses each array element in index order into an Emoji, so the list keeps the JSON order. An
     * empty array yields an empty list, and null input yields null.
     */
    private static List<Emoji> parseEmojis(JSONArray data) throws JSONException {
        List<Emoji> emojiList;
        if (data == null) {
            emojiList = null;
        } else {
            emojiList = new ArrayList<>();
            for (int i = 0; i < data.length(); i += 1) {
                // getJSONObject throws if an element is not an object, which aborts the whole
                // list.
                JSONObject jo = data.getJSONObject(i);
                Emoji emoji = parseEmoji(jo);
                emojiList.add(emoji);
            }
        }
        return emojiList;
    }

    /**
     * Converts one emoticon object into an Emoji and returns null for null input.
     */
    private static Emoji parseEmoji(JSONObject data) throws JSONException {
        Emoji emoji;
        if (data == null) {
            emoji = null;
        } else {
            emoji = new Emoji();
            // guid, emo_text, emo_code and thumbail are read with getString and no guard, so an
            // emoticon missing any of them throws JSONException and the whole package parse fails.
            emoji.setGuid(data.getString("guid"));
            // Surrounding whitespace is stripped, so a text of " bye " is stored as "bye".
            emoji.setEmoText(data.getString("emo_text").trim());
            emoji.setEmoCode(data.getString("emo_code"));
            emoji.setThumbail(data.getString("thumbail"));
            if (data.isNull("main_image") == false)
                emoji.setMainImage(data.getString("main_image"));
            if (data.isNull("package_id") == false && data.get("package_id") != null) {
                emoji.setPackageId(data.getString("package_id"));
            }
            // Only the keys read above are copied; tags, keyword, display_order and the remaining
            // emoticon keys are ignored.
            if (data.isNull("is_emoji") == false) {
                emoji.setIsEmoji(data.getBoolean("is_emoji"));
            }
        }
        return emoji;
    }
}
