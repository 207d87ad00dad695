/*
 * Sends a batch of emoticon codes as a request body and maps the JSON reply to an ApiResponse of
 * Emoticon. queryBatch wraps the caller's callback in a BatchEmoticonCallback, which later calls
 * parseResponse and isValid here before answering the caller. The reply may carry one emoticon
 * under data, several under data_list, or both.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.emoticon;

import com.ixdetec.bqmmplugin.rc.sop.api.client.AuthClient;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BatchQueryRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Tags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门用于批量request多个code
 * 返回的data是ApiResponse<Emoticon>
 */
public class EmojiApiClient extends AuthClient {

    /**
     * The codes list is set on the form as given; no check for an empty or null list is made here
     * before sending.
     */
    public void queryBatch(List<String> codes, TypedResponseCallback<Emoticon> callback){
        BatchEmoticonCallback cb = new BatchEmoticonCallback(this, callback);
        BatchQueryRequest requestForm = new BatchQueryRequest();
        requestForm.setCodes(codes);
        String uri = "";
        requestWithBody(uri, requestForm, cb);
    }

    /**
     * Passes when data has a non-null guid or data_list is non-empty. guid is optional in this
     * client's parseEmoticon, so a lone data emoticon without a guid makes the reply fail, while
     * the same emoticon inside a one-item data_list passes.
     */
    protected Boolean isValid(ApiResponse<Emoticon> apiResponse) {
        Emoticon emoticon = apiResponse.getData();
        List<Emoticon> emoticons = apiResponse.getDataList();
        return !(emoticon == null || emoticon.getGuid() == null)
                || !(emoticons == null || emoticons.isEmpty())
                ;
    }

    /**
     * Unlike the category parser, this one does not read expires_in, so it is not set on these
     * responses.
     */
    ApiResponse<Emoticon> parseResponse(RawApiResponse response) throws JSONException {
        ApiResponse<Emoticon> apiResponse = new ApiResponse<Emoticon>();
        apiResponse.setCode(response.getCode());
        apiResponse.setMessage(response.getMessage());

        JSONObject object = new JSONObject(response.getBody());

        JSONObject jsonObj = object.isNull("data") ? null : object.getJSONObject("data");
        JSONArray jsonArray = object.isNull("data_list") ? null : object.getJSONArray("data_list");
        apiResponse.setData(parseEmoticon(jsonObj));
        apiResponse.setDataList(parseEmoticons(jsonArray));
        return apiResponse;
    }

    /**
     * An empty array gives an empty list and a null array gives null; isValid treats both as no
     * list.
     */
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
     * Returns null for null input. Here guid is optional, but thumbail is required: if it is
     * missing, JSONException is thrown and the whole batch reply fails.
     */
    private Emoticon parseEmoticon(JSONObject object) throws JSONException {
        Emoticon emoticon = null;
        if (object != null) {
            emoticon = new Emoticon();

            if(!object.isNull("guid")) {
                emoticon.setGuid(object.getString("guid"));
            }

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
     * Each tag needs guid and label; if either is missing, the reply fails.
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
