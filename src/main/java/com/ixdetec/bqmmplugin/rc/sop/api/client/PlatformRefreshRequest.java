/*
 * Platform-token callback for form-parameter requests. It fills the caller's map in place with the
 * same fields as PlatformGetRequest, signs it and sends the parameters through HttpTransport.send.
 * PlatformResponseHandler receives the reply.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.bqmmplugin.rc.sop.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

class PlatformRefreshRequest implements PlatformTokenCallback {
    final Map params;
    final String path;
    final ResponseCallback callback;
    final AuthClient client;

    PlatformRefreshRequest(AuthClient client, Map params, String path, ResponseCallback callback) {
        this.client = client;
        this.params = params;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onPlatformToken(String accessToken, String appId) {
        Map copyParams = new HashMap();
        // Snapshot of only the caller's parameters, used by the retry after an invalid token.
        copyParams.putAll(params);
        params.put("device_no", SdkConfig.getDeviceId());
        params.put("", SdkConfig.getPlatform());
        params.put("sdk_version", "1.7.5");
        if (!ParamUtils.isEmpty(SdkConfig.getAppToken()))
            params.put("provider", SdkConfig.getAppToken());
        if (!ParamUtils.isEmpty(SdkConfig.getAccessToken()))
            params.put("app_uid", SdkConfig.getAccessToken());
        params.put("access_token", accessToken);
        params.put("app_id", appId);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("region", this.client.getRegion());
        String sign = this.client.sign(this.path, params);
        params.put("signature", sign);
        String url = this.client.getApiHost() + "/" + this.client.getApiVersion() + this.path;
        // There is no try block here, so an exception from send propagates to whatever called
        // onPlatformToken instead of reaching callback.
        this.client.http.send(url, params, new PlatformResponseHandler(this, copyParams));
    }

    @Override
    public void onError(Throwable e) {
        this.callback.onError(e);
    }
}
