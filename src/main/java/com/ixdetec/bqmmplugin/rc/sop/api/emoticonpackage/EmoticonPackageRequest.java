/*
 * Fetches one emoticon package by guid and turns the JSON reply into an ApiResponse holding a
 * single EmoticonPackage. loadEmoticonPackage passes an EmoticonPackageResponseHandler to the
 * inherited request method. That handler then calls parseResponse and isResponseValid on this
 * instance and forwards the outcome to the caller's callback. Parsing walks from the body's data
 * object into its emoticons and tags, and any JSONException fails the whole response.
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

public class EmoticonPackageRequest extends AuthClient {

    public void loadEmoticonPackage(String guid, final TypedResponseCallback<EmoticonPackage> callback) {
        ResponseCallback handler = new EmoticonPackageResponseHandler(this, callback);
        // The guid is appended unchanged, so guid "x" requests /package/x.
        request("/package/"+guid, handler);
    }

    /**
     * Requires both a data object and a guid inside it. parsePackage sets guid only when that key
     * is present and not null, so a reply like {"data":{"name":"n"}} parses but is rejected here.
     */
    protected Boolean isResponseValid(ApiResponse<EmoticonPackage> response) {
        EmoticonPackage emo = response.getData();
        if(emo == null) {
            return false;
        } else if(emo.getGuid() == null) {
            return false;
        }
        return true;
    }

    /**
     * Package-private so the handler in this package can call it. A body that is not a JSON object
     * throws from the JSONObject constructor.
     */
    ApiResponse<EmoticonPackage> parseResponse(RawApiResponse response) throws JSONException {
        ApiResponse<EmoticonPackage> tr = new ApiResponse<EmoticonPackage>();
        tr.setCode(response.getCode());
        tr.setMessage(response.getMessage());
        JSONObject result = new JSONObject(response.getBody());
        // Only data is read, so any data_list in the body is ignored. A missing or null data key
        // stores null, which isResponseValid rejects.
        tr.setData(parsePackage(result.isNull("data") ? null : result.getJSONObject("data")));
        return tr;
    }

    /**
     * Optional keys are guarded by isNull, which is true both for absent keys and for JSON null,
     * so such fields stay unset. A present value of the wrong type still throws JSONException.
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
            // Timestamps are read as milliseconds since the epoch, as Date(long) expects, so 1000
            // becomes one second past the epoch.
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
     * guid, emo_text, emo_code and thumbail have no presence check. An emoticon lacking any of
     * them throws JSONException, which rejects the whole package.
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
            // Nested tags go through parseTags, so a tag lacking guid or label also fails the
            // package.
            if(!json.isNull("tags")&& (json.get("tags")!=null)) emoticon.setTags(parseTags(json.getJSONArray("tags")));
            if(!json.isNull("package_id")&& (json.get("package_id")!=null)) emoticon.setPackage_id(json.getString("package_id"));
            if(!json.isNull("is_emoji")) emoticon.isEmoji(json.getBoolean("is_emoji"));
        }
        return emoticon;
    }

    /**
     * Returns null for a null array. Otherwise each element must be an object with guid and label,
     * or getJSONObject or getString throws.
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
