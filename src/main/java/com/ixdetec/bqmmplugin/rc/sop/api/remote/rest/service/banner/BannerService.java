/*
 * Fetches the store banner for a given code through the authenticated request at
 * /banner/code/{code} and parses the reply into an AdBannerInfo with its packages. request passes
 * the raw reply to parse and forwards either the result or the JSONException to the caller's
 * callback, and transport errors go straight to onError. Unlike NewEmojiTipRequest, a reply
 * without data still reaches onSuccess, with getData() null.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.remote.rest.service.banner;

import com.ixdetec.bqmmplugin.rc.sop.api.client.AuthClient;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The store banner with the given code ("index" on the store's first page) and its packages.
 */
public class BannerService extends AuthClient {

    public void request(String code, final TypedResponseCallback<AdBannerInfo> callback) {
        // The code is appended as given, without URL encoding; "index" gives the path
        // /banner/code/index.
        request("/banner/code/" + code, new ResponseCallback() {
            @Override
            public void onSuccess(RawApiResponse response) {
                try {
                    // No data check here: callers must test getData() for null before they use the
                    // banner.
                    callback.onSuccess(parse(response));
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Copies code and message from the envelope, then reads the whole body again as JSON; a body
     * that is not a JSON object throws JSONException, which request turns into onError.
     */
    static ApiResponse<AdBannerInfo> parse(RawApiResponse response) throws JSONException {
        ApiResponse<AdBannerInfo> result = new ApiResponse<AdBannerInfo>();
        result.setCode(response.getCode());
        result.setMessage(response.getMessage());
        JSONObject body = new JSONObject(response.getBody());
        if (!body.isNull("data")) {
            JSONObject data = body.getJSONObject("data");
            AdBannerInfo banner = new AdBannerInfo();
            // optString with a null fallback leaves absent members null instead of turning them
            // into empty strings.
            banner.setGuid(data.optString("guid", null));
            banner.setBannerName(data.optString("banner_name", null));
            banner.setCodeField(data.optString("code", null));
            // Read as numbers and turned into Dates in milliseconds since 1970; a missing or null
            // member leaves the date null, and a non-numeric value throws JSONException.
            if (!data.isNull("createtime")) {
                banner.setCreatetime(new Date(data.getLong("createtime")));
            }
            if (!data.isNull("updatetime")) {
                banner.setUpdatetime(new Date(data.getLong("updatetime")));
            }
            // Defaults to true when the reply lacks isActive, unlike the field's own false
            // default.
            banner.setIsActive(data.optBoolean("isActive", true));
            List<EmoticonPackage> packages = new ArrayList<EmoticonPackage>();
            // optJSONArray gives null when emoticion_packages is missing or not an array; the loop
            // condition then stops at once and leaves an empty list.
            JSONArray array = data.optJSONArray("emoticion_packages");
            for (int i = 0; array != null && i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, which fails the whole
                // parse rather than skipping that package.
                JSONObject p = array.getJSONObject(i);
                EmoticonPackage pkg = new EmoticonPackage();
                pkg.setGuid(p.optString("guid", null));
                pkg.setName(p.optString("name", null));
                pkg.setBanner(p.optString("banner", null));
                pkg.setCover(p.optString("cover", null));
                pkg.setChatIcon(p.optString("chat_icon", null));
                pkg.setIntro(p.optString("intro", null));
                pkg.setCopyright(p.optString("copyright", null));
                pkg.setAuthor(p.optString("author", null));
                pkg.setType(p.optString("type", null));
                // promotion falls back to 0 and is_emoji to false when absent. Only the members
                // listed here are copied, so dates, tags, emoticons, md5 and restrict_region stay
                // unset.
                pkg.setPromotion(p.optInt("promotion"));
                pkg.setIs_emoji(p.optBoolean("is_emoji"));
                pkg.setRecommend_pic(p.optString("recommend_pic", null));
                pkg.setPreload(p.optString("preload", null));
                packages.add(pkg);
            }
            banner.setEmoticionPackages(packages);
            result.setData(banner);
        }
        return result;
    }
}
