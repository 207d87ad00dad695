/*
 * Turns a raw reply for a platform GET into a parsed response for the request's callback. A
 * TOKEN_INVALID code clears the cached token and re-issues the same request with the copied params
 * and the same callback, and this reply is not reported. A missing response or code, a
 * JSONException and a transport error each go to the callback's onError.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.sop.api.client.support.json.ResponseParser;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;

import java.util.Map;

import org.json.JSONException;

class PlatformGetResponseHandler implements ResponseHandler {
    final PlatformGetRequest parent;
    final Map params;

    PlatformGetResponseHandler(PlatformGetRequest parent, Map copyParams) {
        this.parent = parent;
        this.params = copyParams;
    }

    @Override
    public void onResponse(String body) {
        try {
            RawApiResponse resp = ResponseParser.parse(body);
            if (resp != null && resp.getCode() != null) {
                // The cached token is cleared before the request is repeated, and the caller's
                // callback is handed on to the new request.
                if (resp.getCode().intValue() == ResponseCode.TOKEN_INVALID) {
                    this.parent.client.tokenCache.clearToken();
                    this.parent.client.requestPlatform(this.parent.path, this.parent.body, this.params, this.parent.callback);
                } else {
                    this.parent.callback.onSuccess(resp);
                }
            } else {
                // A reply that parses to null or has no code is reported as an error, not as a
                // success.
                this.parent.callback.onError(new Exception("response is empty"));
            }
        } catch (JSONException e) {
            this.parent.callback.onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        this.parent.callback.onError(e);
    }
}
