/*
 * Handles the /token/platform reply for fetchPlatformToken. On success with a non-empty token and
 * expires_in, it saves the token to the cache, stores the issued app id in DownloadStatusReporter
 * and passes both to the waiting callback. When the platform is reported unregistered, it sends a
 * signed registration request to /platform/auth, and PlatformAuthCallback then asks for the
 * platform token again. An empty body, a token lacking expires_in, any other code or a
 * JSONException ends in onError.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.support.json.ResponseParser;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResponseCode;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.ThirdPartyAccessToken;
import com.ixdetec.bqmmplugin.rc.sop.error.SopException;
import com.ixdetec.bqmmplugin.rc.sop.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

class ThirdPartyGrantCallback implements ResponseHandler {
    final PlatformTokenCallback callback;
    final AuthClient client;
    final String platformId;
    final String nKey;

    ThirdPartyGrantCallback(AuthClient client, PlatformTokenCallback callback, String platformId, String nKey) {
        this.client = client;
        this.callback = callback;
        this.platformId = platformId;
        this.nKey = nKey;
    }

    @Override
    public void onResponse(String body) {
        if (ParamUtils.isEmpty(body)) {
            callback.onError(new SopException("Grant AccessToken failed."));
            return;
        }

        try {
            RawApiResponse resp = ResponseParser.parse(body);
            String accessToken = null;
            String appId = null;
            if (resp.getCode() == ResponseCode.SUCCESS) {
                ThirdPartyAccessToken token = client.parseThirdPartyToken(resp.getData());
                if (!token.getAccessToken().isEmpty()
                        && token.getExpiresIn() != null) {
                    client.tokenCache.saveToken(token.getAccessToken(), token.getExpiresIn());
                    accessToken = token.getAccessToken();
                    appId = token.getAppId();
                    // The cached-token branch of fetchPlatformToken reads this app id back, so it
                    // is stored together with the token.
                    DownloadStatusReporter.getInstance().setAppId(appId);
                } else {
                    callback.onError(new SopException("Grant AccessToken failed."));
                    return;
                }
            } else if (resp.getCode().equals(ResponseCode.PLATFORM_NOT_REGISTERED)) {
                // register first
                String url = client.getApiHost() + "/"
                        + client.getApiVersion() + "/platform/auth";
                Map<String, String> params = new HashMap<>();
                params.put("timestamp", "" + System.currentTimeMillis());
                params.put("platform_id", this.platformId);
                // The same key is sent both as app_name and as n_key.
                params.put("app_name", nKey);
                params.put("n_key", nKey);
                params.put("email", "");
                // Signed with the same path appended to the URL, so the string to sign is host,
                // version and /platform/auth followed by the parameters.
                String sign = client.sign("/platform/auth", params);
                params.put("signature", sign);

                client.http.send(url, params, new PlatformAuthCallback(this));
                // The waiting callback is answered only after PlatformAuthCallback's new token
                // attempt, not here.
                return;
            } else {
                callback.onError(new SopException("Grant AccessToken failed."));
                return;
            }
            this.callback.onPlatformToken(accessToken, appId);
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }
}
