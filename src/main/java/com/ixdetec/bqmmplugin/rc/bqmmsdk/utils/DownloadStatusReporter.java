/*
 * Singleton that keeps SDK state in named preference files through PreferenceUtils. It stores the
 * SDK version, per-package download states, recommended packages and their expiry, keyword emoji
 * lists, deleted and shown package ids, and the app id and access token. Expiry setters turn a
 * relative duration into an absolute time, and the matching getters fall back to ten seconds
 * before now when nothing is stored. importKeywordJson parses keyword JSON into Emoji lists,
 * prefers emojis EmojiDao already knows, and stores one list per lowercased keyword.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.PreferenceUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStatusReporter {

    private static DownloadStatusReporter instance;
    /**
     * Set only when getInstance creates the instance, and the methods that read it rely on that
     * call having run. The other methods ask BQMM for the context each time.
     */
    private static Context appContext;

    public static synchronized DownloadStatusReporter getInstance() {
        if (instance == null) {
            instance = new DownloadStatusReporter();
            appContext = BQMM.getInstance().getApplicationContext();
        }
        return instance;
    }

    public int getSdkVersion() {
        return PreferenceUtils.getInt(appContext, "BQMMSDKVersion", "BQMMSDKVersion");
    }

    public void setSdkVersion(int version) {
        PreferenceUtils.setInt(appContext, "BQMMSDKVersion", "BQMMSDKVersion", version);
    }

    public String getKeyOrder() {
        return PreferenceUtils.getString(appContext, "key_order_file", "key_order");
    }

    public void clearGifData(String dir) {
        // Each directory gets its own preference file, so clearing one directory's data leaves the
        // others untouched.
        String name = "bqmm_gif" + dir;
        PreferenceUtils.clearPreferences(appContext, name);
    }

    public void saveGifData(String dir, String key, Object data) {
        String name = "bqmm_gif" + dir;
        PreferenceUtils.setObject(appContext, name, key, data);
    }

    public Object getGifData(String dir, String key) {
        String name = "bqmm_gif" + dir;
        return PreferenceUtils.getObject(appContext, name, key);
    }

    public void setNewEmojiCountTimestamp(String timeStamp) {
        PreferenceUtils.setString(appContext, "newEmojiPrompt",
                "newEmojiCountTimestamp", timeStamp);
    }

    public String getNewEmojiCountTimestamp() {
        return PreferenceUtils.getString(appContext, "newEmojiPrompt",
                "newEmojiCountTimestamp", "");
    }

    public void clearPackageDownstate() {
        PreferenceUtils.clearPreferences(appContext, "package_downstate");
    }

    public String getPackageDownstate(String packageid) {
        return PreferenceUtils.getString(appContext,
                "package_downstate", packageid);
    }

    public void setPackageDownstate(String packageid, String downstate) {
        PreferenceUtils.setString(appContext, "package_downstate",
                packageid, downstate);
    }

    /**
     * Has the same effect as setPackageDownstate.
     */
    public void updateStatus(String packageid, String status) {
        setPackageDownstate(packageid, status);
    }

    public void recordRecommendPackage(String packageId) {
        // The id is stored as both key and value, so recording the same package again leaves a
        // single entry.
        PreferenceUtils.setString(appContext, "recommend_package", packageId, packageId);
    }

    public void setRecommendAllDown(boolean allDownState) {
        PreferenceUtils.setBoolean(appContext, "recommend_package", "recommend_package_isalldown", allDownState);
    }

    public void saveRecommendPackages(List<EmojiPackage> packages) {
        String filename = "recommend_and_preload_category_file";
        PreferenceUtils.setObject(BQMM.getInstance().getApplicationContext(), filename,
                "recommend_packages", packages);
    }

    public List<EmojiPackage> getRecommendPackages() {
        String filename = "recommend_and_preload_category_file";
        return (List<EmojiPackage>) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                filename, "recommend_packages");
    }

    public void setRecommendExpireTime(Long time) {
        if (time != null) {
            // Durations under one week are used as given, and one week or more becomes one day.
            // For example, 3600000 expires an hour from now, while eight days expires one day from
            // now.
            long cacheTime = time < 7 * 24 * 60 * 60 * 1000 ? time : 24 * 60 * 60 * 1000;
            String name = "recommend_and_preload_category_file";
            PreferenceUtils.setLong(BQMM.getInstance().getApplicationContext(),
                    name, "recommend_and_preload_category_expiretime",
                    System.currentTimeMillis() + cacheTime);
        }
    }

    public Long getRecommendExpireTime() {
        String name = "recommend_and_preload_category_file";
        // With nothing stored, the default is ten seconds before now, so a missing expiry reads as
        // a time already passed.
        return PreferenceUtils.getLong(BQMM.getInstance().getApplicationContext(),
                name, "recommend_and_preload_category_expiretime",
                System.currentTimeMillis() - 10000);
    }

    public void setKeywordExpireTime(Long time) {
        if (time != null) {
            // Same clamping as the recommend expiry: a duration under a week is kept, and anything
            // longer becomes one day.
            long cacheTime = time < 7 * 24 * 60 * 60 * 1000 ? time : 24 * 60 * 60 * 1000;
            String name = "emoji_keyword_file";
            PreferenceUtils.setLong(BQMM.getInstance().getApplicationContext(),
                    name, "emoji_keyword_expiretime",
                    System.currentTimeMillis() + cacheTime);
        }
    }

    public Long getKeywordExpireTime() {
        String name = "emoji_keyword_file";
        return PreferenceUtils.getLong(BQMM.getInstance().getApplicationContext(),
                name, "emoji_keyword_expiretime",
                System.currentTimeMillis() - 10000);
    }

    public String getKeywordLastLoadTime() {
        String name = "emoji_keyword_file";
        return PreferenceUtils.getString(BQMM.getInstance().getApplicationContext(),
                name, "bqmm_last_load_time");
    }

    public void setKeywordLastLoadTime(String value) {
        String name = "emoji_keyword_file";
        PreferenceUtils.setString(BQMM.getInstance().getApplicationContext(),
                name, "bqmm_last_load_time", value);
    }

    /**
     * Expects an object that maps each keyword to an array of emoji arrays, each ordered guid,
     * package id, code and main image file name. Elements past the fourth are ignored, and shorter
     * arrays leave the later fields unset. Malformed top-level JSON throws to the caller.
     */
    public void importKeywordJson(String jsonString, String imageUrlPrefix) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        Iterator<String> keys = jsonObject.keys();
        String key = "";
        while (keys.hasNext()) {
            key = keys.next();
            List<Emoji> emojiList = new ArrayList<>();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray emojiArray = jsonArray.getJSONArray(i);
                    Emoji emoji = new Emoji();
                    for (int j = 0; j < emojiArray.length(); j++) {
                        switch (j) {
                            case 0:
                                emoji.setGuid(emojiArray.getString(j));
                                break;
                            case 1:
                                emoji.setPackageId(emojiArray.getString(j));
                                break;
                            case 2:
                                emoji.setEmoCode(emojiArray.getString(j));
                                break;
                            case 3:
                                // Builds prefix + package id + "/mainicon/" + file name; the
                                // package id comes from index 1, which the ascending loop reads
                                // before index 3.
                                emoji.setMainImage(imageUrlPrefix + emoji.getPackageId() + "/mainicon/" + emojiArray.getString(j));
                                break;
                            default:
                                break;

                        }
                    }
                    // An emoji already stored under the same guid is used in place of the parsed
                    // one, with its stored fields. Otherwise the parsed emoji is marked as a
                    // keyword result, with the trimmed keyword as its text.
                    List<? extends Emoji> results = EmojiDao.getInstance().findEmojisByGuid(emoji.getGuid());
                    if (results != null && results.size() > 0) {
                        Emoji result = results.get(0);
                        emojiList.add(result);
                    } else {
                        emoji.setEmoText(key.trim());
                        emoji.setIsEmoji(false);
                        emoji.setIsDefaultEmoji("1");
                        emojiList.add(emoji);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveKeywordEmojis(key, emojiList);

        }
    }

    public void saveKeywordEmojis(String key, List<Emoji> emojis) {
        String name = "emoji_keyword_file";
        // Keys are lowercased on both save and read, so lookups ignore case and keywords differing
        // only in case overwrite each other.
        PreferenceUtils.setObject(BQMM.getInstance().getApplicationContext(),
                name, key.toLowerCase(), emojis);
    }

    public List<Emoji> getKeywordEmojis(String key) {
        String name = "emoji_keyword_file";
        return (List<Emoji>) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                name, key.toLowerCase());
    }

    public void clearKeywordEmojis() {
        String name = "emoji_keyword_file";
        PreferenceUtils.clearPreferences(BQMM.getInstance().getApplicationContext(),
                name);
    }

    public void addDeletedPackageId(String id) {
        List<String> ids = new ArrayList<String>();

        // Reads the stored list, appends the id without checking for duplicates, and writes the
        // whole list back; with nothing stored, a new list is started.
        if (getDeletedPackageIds() != null) {
            ids = getDeletedPackageIds();
        }
        ids.add(id);
        PreferenceUtils.setObject(BQMM.getInstance().getApplicationContext(),
                "deleted_emoji_package", "deleted_emoji_package_ids", ids);
    }

    public List<String> getDeletedPackageIds() {
        return (List<String>) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                "deleted_emoji_package", "deleted_emoji_package_ids");
    }

    public List<String> getShowingPackageIds() {
        return (List<String>) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                "showing_emoji_package", "showing_emoji_package_ids");
    }

    public void setShowingPackageIds(List<String> ids) {
        PreferenceUtils.setObject(BQMM.getInstance().getApplicationContext(),
                "showing_emoji_package", "showing_emoji_package_ids", ids);
    }

    public void setAppId(String appId) {
        PreferenceUtils.setString(BQMM.getInstance().getApplicationContext(),
                "accessToken", "appId", appId);
    }

    public String getAppId() {
        return PreferenceUtils.getString(BQMM.getInstance().getApplicationContext(),
                "accessToken", "appId", "");
    }

    public void setAccessToken(String token) {
        PreferenceUtils.setString(BQMM.getInstance().getApplicationContext(),
                "accessToken", "token", token);
    }

    public String getAccessToken() {
        return PreferenceUtils.getString(BQMM.getInstance().getApplicationContext(),
                "accessToken", "token");
    }

    public void setTokenExpireTime(long time) {
        PreferenceUtils.setLong(BQMM.getInstance().getApplicationContext(),
                "accessToken", "expiretime", time);
    }

    public Long getTokenExpireTime() {
        // As with the other expiries, a missing value defaults to ten seconds before now.
        return PreferenceUtils.getLong(BQMM.getInstance().getApplicationContext(),
                "accessToken", "expiretime", System.currentTimeMillis() - 10000);
    }

    public Boolean expireRecommendsIfAppChanged(String appId) {
        Boolean changed = false;
        // Only a stored, non-empty app id that differs from the given one counts as a change. The
        // recommend expiry is then set to the current time, and the new app id itself is not saved
        // here.
        if (!TextUtils.isEmpty(getAppId()) && !appId.equals(getAppId())) {
            setRecommendExpireTime(0L);
            changed = true;
        }
        return changed;
    }

}
