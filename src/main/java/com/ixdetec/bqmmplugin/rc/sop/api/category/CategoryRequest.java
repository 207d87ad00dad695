/*
 * Fetches package categories from the server and turns each JSON reply into an ApiResponse of
 * PackageCategory. Both public fetch methods hand a PreloadCallback to the inherited request call.
 * When the reply arrives, that callback calls parseResponse and then isValid here, so both must
 * stay reachable from within the package. Parsing goes down from category to emoticon packages to
 * emoticons to tags, and each level is a private helper that maps one JSON object or array. A
 * JSONException at any depth aborts the whole reply and is passed to the caller's onError.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.category;

import com.ixdetec.bqmmplugin.rc.sop.api.client.AuthClient;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Tags;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装分类相关的request方法
 * 返回的类型为PackageCategory
 */
public class CategoryRequest extends AuthClient {

    /**
     * Requests a fixed category path; the reply goes through the same parsing and validation as
     * fetchByCode.
     */
    public void fetchPreloads(TypedResponseCallback<PackageCategory> callback){
        ResponseCallback responseCallback = new PreloadCallback(this, callback);
        String uri = "/category/code/recommend$preloads";
        request(uri, responseCallback);
    }

    /**
     * The category with the given code (e.g. "default", the keyboard's default package).
     */
    public void fetchByCode(String code, TypedResponseCallback<PackageCategory> callback) {
        // The code is joined into the path without encoding, so a value containing a slash or a
        // space reaches the server as written.
        request("/category/code/" + code, new PreloadCallback(this, callback));
    }

    /**
     * Builds the typed response by copying code and message from the raw response, then reading
     * the body as a JSON object. Its optional data holds one category and its optional data_list
     * holds many; either may be absent, which leaves that side null. expires_in is copied only
     * when present and not JSON null. A body that is not a JSON object throws JSONException.
     */
    ApiResponse<PackageCategory> parseResponse(RawApiResponse response) throws JSONException {
        ApiResponse<PackageCategory> apiResponse = new ApiResponse<PackageCategory>();
        apiResponse.setCode(response.getCode());
        apiResponse.setMessage(response.getMessage());

        JSONObject object = new JSONObject(response.getBody());
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // becomes a null argument to the parsers below.
        JSONObject jsonObj = object.isNull("data") ? null : object.getJSONObject("data");
        JSONArray jsonArray = object.isNull("data_list") ? null : object.getJSONArray("data_list");
        apiResponse.setData(parseCategory(jsonObj));
        apiResponse.setDataList(parseCategories(jsonArray));
        if (!object.isNull("expires_in")) {
            long expiresIn = object.getLong("expires_in");
            apiResponse.setExpiresIn(expiresIn);
        }
        return apiResponse;
    }

    /**
     * A reply counts as valid when data is a category with a non-null guid or when data_list has
     * at least one entry. For example, data present with a guid passes, and no data with a
     * one-item list passes. No data with an empty list fails, which PreloadCallback reports as an
     * error. The entries of the list are not checked.
     */
    protected Boolean isValid(ApiResponse<PackageCategory> apiResponse) {
        PackageCategory category = apiResponse.getData();
        List<PackageCategory> categories = apiResponse.getDataList();
        return !(category == null || category.getGuid() == null)
                || !(categories == null || categories.isEmpty())
                ;
    }

    /**
     * Returns null for null input. guid, category_name, emoticion_packages and code are required:
     * if one is missing, getString or getJSONArray throws and the whole reply fails. isActive and
     * region are copied only when present.
     */
    private PackageCategory parseCategory(JSONObject jsonObject) throws JSONException {
        PackageCategory category = null;
        if (jsonObject != null) {
            category = new PackageCategory();

            category.setGuid(jsonObject.getString("guid"));
            category.setCategoryName(jsonObject.getString("category_name"));
            category.setEmoticonPackages(parseEmoticonPackages(jsonObject.getJSONArray("emoticion_packages")));
            category.setCodeField(jsonObject.getString("code"));
            if(!jsonObject.isNull("isActive") && jsonObject.get("isActive")!= null ) {
                category.setIsActive(jsonObject.getBoolean("isActive"));
            }
            if(!jsonObject.isNull("region") && jsonObject.get("region")!= null ) {
                category.setRegion(jsonObject.getString("region"));
            }
        }
        return category;
    }

    /**
     * Keeps the server's order. An empty array gives an empty list and a null array gives null,
     * and isValid treats both the same.
     */
    private List<PackageCategory> parseCategories(JSONArray jsonArray) throws JSONException {
        List<PackageCategory> categories = null;
        if (jsonArray != null) {
            categories = new ArrayList<PackageCategory>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject emoObject = jsonArray.getJSONObject(i);
                PackageCategory category  = parseCategory(emoObject);
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * Follows the same null and order rules as parseCategories, producing one EmoticonPackage per
     * array element.
     */
    private List<EmoticonPackage> parseEmoticonPackages(JSONArray jsonArray) throws JSONException {
        List<EmoticonPackage> emoticonPackages = null;
        if (jsonArray != null) {
            emoticonPackages = new ArrayList<EmoticonPackage>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject emoObject = jsonArray.getJSONObject(i);
                EmoticonPackage Package = parseEmoticonPackage(emoObject);
                emoticonPackages.add(Package);
            }
        }
        return emoticonPackages;
    }

    /**
     * Every package field is optional. Each is copied only when its key is present and not JSON
     * null, so a missing key leaves that field unset instead of failing the reply.
     */
    private EmoticonPackage parseEmoticonPackage(JSONObject object) throws JSONException {
        EmoticonPackage emoticonPackage = null;
        if (object != null) {
            emoticonPackage = new EmoticonPackage();
            if(!object.isNull("guid")) {
                emoticonPackage.setGuid(object.getString("guid"));
            }
            if(!object.isNull("name")) {
                emoticonPackage.setName(object.getString("name"));
            }
            if(!object.isNull("banner")) {
                emoticonPackage.setBanner(object.getString("banner"));
            }
            if(!object.isNull("intro")) {
                emoticonPackage.setIntro(object.getString("intro"));
            }
            if(!object.isNull("copyright")) {
                emoticonPackage.setCopyright(object.getString("copyright"));
            }
            if(!object.isNull("author")) {
                emoticonPackage.setAuthor(object.getString("author"));
            }
            // The number is read as milliseconds since the epoch, which is how
            // java.util.Date(long) takes it.
            if(!object.isNull("createtime")) {
                emoticonPackage.setCreatetime(new Date(object.getLong("createtime")));
            }
            if(!object.isNull("updatetime")) {
                emoticonPackage.setUpdatetime(new Date(object.getLong("updatetime")));
            }
            if(!object.isNull("display_order")) {
                emoticonPackage.setDisplayOrder((object.getInt("display_order")));
            }
            // The emoticons here go through parseEmoticon, where guid and thumbail are required,
            // so one bad emoticon fails the whole category reply.
            if(!object.isNull("emoticions")) {
                emoticonPackage.setEmoticions(parseEmoticons(object.getJSONArray("emoticions")));
            }
            if(!object.isNull("tags")) {
                emoticonPackage.setTags(parseTags(object.getJSONArray("tags")));
            }
            if(!object.isNull("type")) {
                emoticonPackage.setType(object.getString("type"));
            }
            if(!object.isNull("chat_icon")) {
                emoticonPackage.setChatIcon(object.getString("chat_icon"));
            }

            if(!object.isNull("cover")) {
                emoticonPackage.setCover(object.getString("cover"));
            }

            if(!object.isNull("promotion")) {
                emoticonPackage.setPromotion(object.getInt("promotion"));
            }

            if(!object.isNull("")) {
                emoticonPackage.setIs_emoji(object.getBoolean(""));
            }

            if(!object.isNull("recommend_pic")) {
                emoticonPackage.setRecommend_pic(object.getString("recommend_pic"));
            }

            if(!object.isNull("md5_code")) {
                emoticonPackage.setMd5(object.getString("md5_code"));
            }

            if(!object.isNull("preload")) {
                emoticonPackage.setPreload(object.getString("preload"));
            }
            if(!object.isNull("restrict_region")) {
                emoticonPackage.setRestrict_region((object.getString("restrict_region")));
            }
        }
        return emoticonPackage;
    }


    private List<Emoticon> parseEmoticons(JSONArray jsonArray) throws JSONException {
        List<Emoticon> emoticons = null;
        if (jsonArray != null) {
            emoticons = new ArrayList<Emoticon>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Emoticon emoticon = parseEmoticon(object);
                emoticons.add(emoticon);
            }
        }
        return emoticons;
    }

    /**
     * Unlike a package, an emoticon must carry guid and thumbail; main_image, tags and package_id
     * are copied only when present and not JSON null.
     */
    private Emoticon parseEmoticon(JSONObject object) throws JSONException {
        Emoticon emoticon = null;
        if (object != null) {
            emoticon = new Emoticon();

            emoticon.setGuid(object.getString("guid"));

            emoticon.setEmoText(object.getString(""));
            emoticon.setEmoCode(object.getString(""));
            emoticon.setThumbail(object.getString("thumbail"));

            if(!object.isNull("main_image")) {
                emoticon.setMainImage(object.getString("main_image"));
            }
            if(!object.isNull("tags") && object.get("tags")!= null ) {
                emoticon.setTags(parseTags(object.getJSONArray("tags")));
            }
            if(!object.isNull("package_id") && object.get("package_id")!= null ) {
                emoticon.setPackage_id(object.getString("package_id"));
            }
            if(!object.isNull("")) {
                emoticon.isEmoji(object.getBoolean(""));
            }
        }
        return emoticon;
    }

    /**
     * Each tag element must be an object with guid and label, or JSONException is thrown; the list
     * follows the array's order.
     */
    private List<Tags> parseTags(JSONArray jsonArray) throws JSONException {
        List<Tags> tagss = null;
        if (jsonArray != null) {
            tagss = new ArrayList<Tags>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Tags tags = new Tags();
                JSONObject object = jsonArray.getJSONObject(i);
                tags.setGuid(object.getString("guid"));
                tags.setLabel(object.getString("label"));
                tagss.add(tags);
            }
        }
        return tagss;
    }
}
