/*
 * Platform-token counterpart of GetTokenRequest. When fetchPlatformToken supplies a token and a
 * server-issued app id, it fills the caller's map in place with device, SDK, token, app id,
 * timestamp and region fields and signs it. It then sends the body with sendBody, every parameter
 * in the query string, and PlatformGetResponseHandler gets the reply.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.bqmmplugin.rc.sop.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

class PlatformGetRequest implements PlatformTokenCallback {
    final Map params;
    final String path;
    final String body;
    final ResponseCallback callback;
    final AuthClient client;

    PlatformGetRequest(AuthClient client, Map params, String path, String body, ResponseCallback callback) {
        this.client = client;
        this.params = params;
        this.path = path;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void onPlatformToken(String accessToken, String appId) {
        Map copyParams = new HashMap();
        // Taken before any field is added, so a retry rebuilds the map from the caller's own
        // parameters only.
        copyParams.putAll(params);
        params.put("device_no", SdkConfig.getDeviceId());
        params.put("", SdkConfig.getPlatform());
        params.put("sdk_version", "1.7.5");
        if (!ParamUtils.isEmpty(SdkConfig.getAppToken()))
            params.put("provider", SdkConfig.getAppToken());
        if (!ParamUtils.isEmpty(SdkConfig.getAccessToken()))
            params.put("app_uid", SdkConfig.getAccessToken());
        params.put("access_token", accessToken);
        // The app id is the one delivered with the platform token, not SdkConfig.getAppKey() as on
        // the app-key route.
        params.put("app_id", appId);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("region", this.client.getRegion());
        String sign = this.client.sign(this.path, params);
        params.put("signature", sign);

        try {
            String url = this.client.getApiHost() + "/" + this.client.getApiVersion() + this.path;
            this.client.http.sendBody(url + "?" + ParamUtils.buildQueryString(params), this.body, new PlatformGetResponseHandler(this, copyParams));
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        this.callback.onError(e);
    }
}
