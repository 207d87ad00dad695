/*
 * Receives the raw reply of a keyword package request and asks the KeywordPackageRequest to parse
 * and validate it. It then forwards either the typed response or an error to the caller's
 * TypedResponseCallback.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.keyword;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;

import org.json.JSONException;

/**
 * Bridges the raw HTTP callback to the TypedResponseCallback, turning parse and validity failures into
 * onFailure.
 */
class KeywordPackageResponseHandler implements ResponseCallback {
    final KeywordPackageRequest loader;
    final TypedResponseCallback callback;
    KeywordPackageResponseHandler(KeywordPackageRequest loader, TypedResponseCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }
    @Override
    public void onSuccess(RawApiResponse r) {
        // Only JSONException is caught here. A runtime exception thrown during parsing propagates
        // out of onSuccess instead of reaching the callback.
        try {
            ApiResponse<KeywordPackage> response = loader.parseResponse(r);
            // A reply without data goes to onError as a plain Exception, the same path JSON
            // failures take, so the two differ only by exception type and message.
            if(loader.isResponseValid(response))
                callback.onSuccess(response);
            else
                callback.onError( new Exception("response is empty or not right"));
        } catch (JSONException e) {
            callback.onError( e );
        }
    }
    @Override
    public void onError(Throwable e) {
        // Transport errors reach the caller unchanged.
        callback.onError(e);
    }
}
