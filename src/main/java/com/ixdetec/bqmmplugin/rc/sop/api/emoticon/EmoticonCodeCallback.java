/*
 * Turns a raw single-code reply into a typed one for EmoticonCodeApi. It has the owner parse and
 * validate the body, then passes the ApiResponse or an error to the caller's callback. Transport
 * errors go straight through to the caller.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.emoticon;

import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;

import org.json.JSONException;

class EmoticonCodeCallback implements ResponseCallback {

    final EmoticonCodeApi owner;
    final TypedResponseCallback callback;

    EmoticonCodeCallback(EmoticonCodeApi owner, TypedResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(RawApiResponse rawResponse) {
        // Only JSONException is caught here; any other exception raised while parsing escapes
        // onSuccess, and the caller's callback is never reached.
        try {
            ApiResponse<Emoticon> apiResponse = owner.parseResponse(rawResponse);
            if(owner.isValid(apiResponse)) {
                callback.onSuccess(apiResponse);
            } else {
                callback.onError(new Exception("response is empty or not right"));
            }
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    @Override
    public void onError(Throwable t) {
        callback.onError(t);
    }
}
