/*
 * Token callback for body requests on the app-key route. Once fetchToken delivers a token, it
 * fills the caller's parameter map in place with device, app, SDK and token fields and signs it.
 * It then sends the body through HttpTransport.sendBody with every parameter in the query string,
 * and GetResponseHandler receives the reply.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.bqmmplugin.rc.sop.util.ParamUtils;

import java.util.HashMap;
import java.util.Map;

class GetTokenRequest implements TokenCallback {
    final Map params;
    final String path;
    final String body;
    final ResponseCallback callback;
    final AuthClient client;

    GetTokenRequest(AuthClient client, Map params, String path, String body, ResponseCallback callback) {
        this.client = client;
        this.params = params;
        this.path = path;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void onToken(String accessToken) {
        Map copyParams = new HashMap();
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("device_no", SdkConfig.getDeviceId());
        params.put("", SdkConfig.getPlatform());
        params.put("app_id", SdkConfig.getAppKey());
        params.put("sdk_version", "1.7.5");
        if (!ParamUtils.isEmpty(SdkConfig.getAppToken()))
            params.put("provider", SdkConfig.getAppToken());
        if (!ParamUtils.isEmpty(SdkConfig.getAccessToken()))
            params.put("app_uid", SdkConfig.getAccessToken());
        // The snapshot keeps the common fields added so far but not access_token, region or
        // signature; the retry after an invalid token starts from it.
        copyParams.putAll(params);
        params.put("access_token", accessToken);
        // This overwrites the earlier timestamp, so the value signed and sent is the one taken
        // just before signing.
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("region", this.client.getRegion());
        String sign = this.client.sign(this.path, params);
        params.put("signature", sign);

        try {
            // Example: path "/emoji" with version "v1" is sent to host/v1/emoji, while sign joins
            // host, "v1" and "/emoji" without that first slash.
            String url = this.client.getApiHost() + "/" + this.client.getApiVersion() + this.path;
            this.client.http.sendBody(url + "?" + ParamUtils.buildQueryString(params), this.body, new GetResponseHandler(this, copyParams));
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
