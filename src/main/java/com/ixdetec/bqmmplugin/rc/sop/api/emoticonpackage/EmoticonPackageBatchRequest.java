/*
 * Fetches several emoticon packages in one call and turns the JSON reply into an ApiResponse.
 * loadEmoticonPackages hands an EmoticonPackageBatchResponseHandler to the inherited request
 * method, and that handler later calls parseResponse and isResponseValid on this same instance
 * before forwarding to the caller's callback. Parsing goes from the body to packages, then to each
 * package's emoticons and tags. Any JSONException along the way abandons the whole response.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage;

import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.AuthClient;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Tags;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonPackageBatchRequest extends AuthClient {

    /**
     * The guids string is appended to the path unchanged, so guids "x" requests /package/batch/x.
     */
    public void loadEmoticonPackages(String guids, final TypedResponseCallback<EmoticonPackage> callback) {
        ResponseCallback handler = new EmoticonPackageBatchResponseHandler(this, callback);
        request("/package/batch/"+guids, handler);
    }

    /**
     * Only data_list matters here. A body with "data_list": [] gives an empty list and passes,
     * while a missing or JSON-null data_list gives null and makes the handler report an error.
     */
    protected Boolean isResponseValid(ApiResponse<EmoticonPackage> response) {
        if(response.getDataList() == null) {
            return false;
        }
        return true;
    }

    /**
     * Package-private so the handler in this package can call it. A body that is not a JSON object
     * makes the JSONObject constructor throw, and the handler turns that into onError.
     */
    ApiResponse<EmoticonPackage> parseResponse(RawApiResponse response) throws JSONException {
        ApiResponse<EmoticonPackage> tr = new ApiResponse<EmoticonPackage>();
        tr.setCode(response.getCode());
        tr.setMessage(response.getMessage());
        JSONObject result = new JSONObject(response.getBody());
        if(!result.isNull("data"))
            tr.setData(parsePackage(result.getJSONObject("data")));
        // data_list is always assigned, with null standing for a missing or JSON-null key, and
        // isResponseValid relies on that null.
        tr.setDataList(parsePackageList(result.isNull("data_list") ? null : result.getJSONArray("data_list")));
        return tr;
    }

    /**
     * Returns null for a null array, otherwise one package per element in array order. An element
     * that is not an object makes getJSONObject throw.
     */
    private List<EmoticonPackage> parsePackageList(JSONArray json) throws JSONException{
        List<EmoticonPackage> list;
        if(json == null) {
            list = null;
        } else {
            list = new ArrayList<EmoticonPackage>();
            for(int i = 0; i < json.length(); i++) {
                list.add(parsePackage(json.getJSONObject(i)));
            }
        }
        return list;
    }
    /**
     * isNull is true both for absent keys and for JSON null, so such fields are simply left unset.
     * A present value of an unconvertible type still throws JSONException.
     */
    private EmoticonPackage parsePackage(JSONObject json) throws JSONException {
        EmoticonPackage ep;
        if(json == null) {
            ep = null;
        } else {
            ep = new EmoticonPackage();
            if(!json.isNull("guid")) ep.setGuid(json.getString("guid"));
            if(!json.isNull("name")) ep.setName(json.getString("name"));
            if(!json.isNull("banner")) ep.setBanner(json.getString("banner"));
            if(!json.isNull("intro")) ep.setIntro(json.getString("intro"));
            if(!json.isNull("copyright")) ep.setCopyright(json.getString("copyright"));
            if(!json.isNull("author")) ep.setAuthor(json.getString("author"));
            // Date(long) takes milliseconds since the epoch, so a createtime of 1000 becomes one
            // second past the epoch.
            if(!json.isNull("createtime")) ep.setCreatetime(new Date(json.getLong("createtime")));
            if(!json.isNull("updatetime")) ep.setUpdatetime(new Date(json.getLong("updatetime")));
            if(!json.isNull("display_order")) ep.setDisplayOrder(json.getInt("display_order"));
            if(!json.isNull("emoticions")) ep.setEmoticions(parseEmoticons(json.getJSONArray("emoticions")));
            if(!json.isNull("tags")) ep.setTags(parseTags(json.getJSONArray("tags")));
            if(!json.isNull("type")) ep.setType(json.getString("type"));
            if(!json.isNull("chat_icon")) ep.setChatIcon(json.getString("chat_icon"));
            if(!json.isNull("cover")) ep.setCover(json.getString("cover"));
            if(!json.isNull("promotion")) ep.setPromotion(json.getInt("promotion"));
            if(!json.isNull("is_emoji")) ep.setIs_emoji(json.getBoolean("is_emoji"));
            if(!json.isNull("recommend_pic")) ep.setRecommend_pic(json.getString("recommend_pic"));
            if(!json.isNull("md5_code")) ep.setMd5(json.getString("md5_code"));
            if(!json.isNull("preload")) ep.setPreload(json.getString("preload"));
            if(!json.isNull("restrict_region")) ep.setRestrict_region(json.getString("restrict_region"));
        }
        return ep;
    }
    private List<Emoticon> parseEmoticons(JSONArray json) throws JSONException {
        List<Emoticon> list;
        if(json == null) {
            list = null;
        } else {
            list = new ArrayList<Emoticon>();
            for(int i = 0; i < json.length(); i++) {
                list.add(parseEmoticon(json.getJSONObject(i)));
            }
        }
        return list;
    }
    /**
     * Unlike the package fields, guid, emo_text, emo_code and thumbail are read without a presence
     * check. An emoticon missing any of them throws JSONException and fails the whole batch.
     */
    private Emoticon parseEmoticon(JSONObject json) throws JSONException {
        Emoticon emoticon;
        if(json == null) {
            emoticon = null;
        } else {
            emoticon = new Emoticon();
            emoticon.setGuid(json.getString("guid"));
            emoticon.setEmoText(json.getString("emo_text"));
            emoticon.setEmoCode(json.getString("emo_code"));
            emoticon.setThumbail(json.getString("thumbail"));
            if(!json.isNull("main_image")) emoticon.setMainImage(json.getString("main_image"));
            if(!json.isNull("tags")&& (json.get("tags")!=null)) emoticon.setTags(parseTags(json.getJSONArray("tags")));
            if(!json.isNull("package_id")&& (json.get("package_id")!=null)) emoticon.setPackage_id(json.getString("package_id"));
            if(!json.isNull("is_emoji")) emoticon.isEmoji(json.getBoolean("is_emoji"));
        }
        return emoticon;
    }

    /**
     * Every tag element must be an object carrying both guid and label. A missing key throws
     * JSONException and fails the enclosing response.
     */
    private List<Tags> parseTags(JSONArray json) throws JSONException {
        List<Tags> list;
        if(json == null) {
            list = null;
        } else {
            list = new ArrayList<Tags>();
            for(int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                Tags tag = new Tags();
                tag.setGuid(obj.getString("guid"));
                tag.setLabel(obj.getString("label"));
                list.add(tag);
            }
        }
        return list;
    }
}
