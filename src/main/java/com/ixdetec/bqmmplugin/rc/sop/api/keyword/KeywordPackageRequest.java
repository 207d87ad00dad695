/*
 * Loads the keyword package for a language and turns the JSON reply into an
 * ApiResponse<KeywordPackage>, which KeywordPackageResponseHandler validates and forwards to the
 * caller. Besides data, a top-level expires_in is copied onto the response when present.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.keyword;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.AuthClient;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordPackageRequest extends AuthClient {
    public void loadKeywordPackage(String language,final TypedResponseCallback<KeywordPackage> callback) {
        ResponseCallback handler = new KeywordPackageResponseHandler(this, callback);
        // The language string is appended unchanged, so "x" requests /keyword/load/x.
        request("/keyword/load/"+language, handler);
    }

    /**
     * Only a missing or null data object fails. A data object with none of base_url, update or
     * data_list still passes.
     */
    protected Boolean isResponseValid(ApiResponse<KeywordPackage> response) {
        if(response.getData() == null) {
            return false;
        }
        return true;
    }

    ApiResponse<KeywordPackage> parseResponse(RawApiResponse response) throws JSONException {
        ApiResponse<KeywordPackage> tr = new ApiResponse<KeywordPackage>();
        tr.setCode(response.getCode());
        tr.setMessage(response.getMessage());
        JSONObject result = new JSONObject(response.getBody());
        tr.setData(parseKeywordPackage(result.isNull("data") ? null : result.getJSONObject("data")));
        if(!result.isNull("expires_in")) tr.setExpiresIn(result.getLong("expires_in"));
        return tr;
    }
    private KeywordPackage parseKeywordPackage(JSONObject json) throws JSONException{
        KeywordPackage kp;
        if(json == null) {
            kp = null;
        } else {
            kp = new KeywordPackage();
            if(!json.isNull("base_url")&&(json.get("base_url") != null)) kp.setBaseUrl(json.getString("base_url"));
            if(!json.isNull("update")&&(json.get("update") != null)) kp.setUpdate(json.getString("update"));
            // An empty-string data_list is skipped, but any other non-object value makes
            // getJSONObject throw. An object is kept as its JSON text rather than parsed further.
            if(!json.isNull("data_list")&&(json.get("data_list")!=null&&!json.get("data_list").equals(""))) kp.setDataList(json.getJSONObject("data_list").toString());
        }
        return kp;
    }
}
