/*
 * Turns a raw response into a typed one for CategoryRequest. On success it has the owning request
 * parse and validate the body, then passes either the parsed ApiResponse or an error to the
 * caller's callback. Transport errors pass straight through to the caller.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.category;

import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import org.json.JSONException;

class PreloadCallback implements ResponseCallback {
    final CategoryRequest owner;
    final TypedResponseCallback callback;

    PreloadCallback(CategoryRequest owner, TypedResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(RawApiResponse rawResponse) {
        // Only JSONException is caught. Any other exception thrown while parsing leaves onSuccess
        // and reaches whatever invoked it, and the caller's callback is not told.
        try {
            ApiResponse<PackageCategory> apiResponse = owner.parseResponse(rawResponse);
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
