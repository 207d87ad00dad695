/*
 * Sends an authenticated request to /newemoji/tip through the inherited request method and turns
 * the raw reply into a typed NewEmojiTip result. The anonymous ResponseCallback parses the reply
 * with parse and passes the result on only when a data object was found. Parse failures and
 * transport errors both go to the caller's onError, so each reply or error delivered here leads to
 * one call on the caller's callback.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client.http.open.emojitip;

import com.ixdetec.bqmmplugin.rc.sop.api.client.AuthClient;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.NewEmojiTip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the emoji service how many new emojis the store has, for the keyboard's new-emoji mark.
 */
public class NewEmojiTipRequest extends AuthClient {

    public void send(final TypedResponseCallback<NewEmojiTip> callback) {
        request("/newemoji/tip", new ResponseCallback() {
            @Override
            public void onSuccess(RawApiResponse response) {
                try {
                    ApiResponse<NewEmojiTip> result = parse(response);
                    // A reply whose data member is missing or null leaves getData() null, and that
                    // is reported as an error; the reply's code value is not checked here, so a
                    // success code with no data still ends in onError.
                    if (result.getData() != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(new Exception("response is empty or not right"));
                    }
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
     * that is not a JSON object throws JSONException. new_emoji_count becomes 0 when it is absent
     * or not a number, and the timestamp stays null when it is absent or null.
     */
    static ApiResponse<NewEmojiTip> parse(RawApiResponse response) throws JSONException {
        ApiResponse<NewEmojiTip> result = new ApiResponse<NewEmojiTip>();
        result.setCode(response.getCode());
        result.setMessage(response.getMessage());
        JSONObject body = new JSONObject(response.getBody());
        if (!body.isNull("data")) {
            JSONObject data = body.getJSONObject("data");
            NewEmojiTip tip = new NewEmojiTip();
            tip.setNewEmojiCount(data.optInt("new_emoji_count"));
            if (!data.isNull("new_emoji_count_timestamp")) {
                tip.setNewEmojiCountTimestamp(data.getString("new_emoji_count_timestamp"));
            }
            result.setData(tip);
        }
        return result;
    }
}
