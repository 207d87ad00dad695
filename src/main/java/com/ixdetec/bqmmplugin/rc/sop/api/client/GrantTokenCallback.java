/*
 * Handles the /token reply for fetchToken. A success code with a non-empty token and an expires_in
 * value saves both to the cache and passes the token to the waiting TokenCallback. An empty body,
 * a missing response or code, a JSONException, or a token lacking expires_in ends in onError. Any
 * other response code still calls onToken, with an empty string, so the waiting request goes
 * ahead.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.sop.api.client.support.json.ResponseParser;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.AccessToken;
import com.ixdetec.bqmmplugin.rc.sop.error.SopException;
import com.ixdetec.bqmmplugin.rc.sop.util.ParamUtils;

import org.json.JSONException;

class GrantTokenCallback implements ResponseHandler {
    final TokenCallback callback;
    final AuthClient client;

    GrantTokenCallback(AuthClient client, TokenCallback cb) {
        this.client = client;
        this.callback = cb;
    }

    @Override
    public void onResponse(String body) {
        if (ParamUtils.isEmpty(body)) {
            callback.onError(new SopException("Grant AccessToken failed."));
            return;
        }
        try {
            RawApiResponse resp = ResponseParser.parse(body);
            if (resp != null && resp.getCode() != null) {
                String localAccessToken = null;
                if (resp.getCode() == ResponseCode.SUCCESS) {
                    AccessToken remoteAccessToken = this.client.parseAccessToken(resp.getData());
                    if (!remoteAccessToken.getAccessToken().isEmpty()
                            && remoteAccessToken.getExpiresIn() != null) {
                        // expires_in is in seconds; saveToken converts it and takes a minute off
                        // before storing.
                        this.client.tokenCache.saveToken(remoteAccessToken.getAccessToken(), remoteAccessToken.getExpiresIn());
                        localAccessToken = remoteAccessToken.getAccessToken();
                    } else {
                        callback.onError(new SopException("Grant AccessToken failed."));
                        return;
                    }
                } else {
                    // Not reported as an error. The waiting request is sent with this empty token,
                    // and its handler then sees whatever code the server returns.
                    localAccessToken = "";
                }
                this.callback.onToken(localAccessToken);
            } else {
                callback.onError(new SopException("Grant AccessToken failed."));
            }
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }
}
