/*
 * Sends signed requests to the API host, first getting an access token. The token comes either
 * from /token with the app key and secret or, when SdkConfig has a guest key, from
 * /token/platform. Each request path wraps its arguments in a token callback. Once a token
 * arrives, that callback adds common parameters, signs them through sign and sends them through
 * HttpTransport. Its response handler clears the cache and starts over when the server reports an
 * invalid token. Host, version, credentials and the shared token cache are copied from SdkConfig
 * once, in the constructor.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.sop.api.client.support.json.JsonSerializer;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.AccessToken;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.ThirdPartyAccessToken;
import com.ixdetec.bqmmplugin.rc.sop.util.ParamUtils;
import com.ixdetec.bqmmplugin.rc.sop.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {

    HttpTransport http;
    private String apiHost;
    private String apiVersion;
    private String appId;
    private String appSecret;
    AccessTokenCache tokenCache;

    /**
     * Configuration is read here only, so later changes to SdkConfig are not seen unless the
     * setters are called.
     */
    public AuthClient() {
        this.http = HttpTransport.getInstance();
        this.initConfig();
    }

    private void initConfig() {
        setAppId(SdkConfig.getAppKey());
        setAppSecret(SdkConfig.getAppSecret());
        setApiHost(SdkConfig.getApiClient().getApiHost());
        setApiVersion(SdkConfig.getApiClient().getApiVersion());
        setTokenCache(SdkConfig.getApiClient().getTokenCache());
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * The value sent as the region parameter comes from SdkConfig.getUserId().
     */
    public String getRegion() {
        return SdkConfig.getUserId();
    }

    public void setTokenCache(AccessTokenCache tokenCache) {
        this.tokenCache = tokenCache;
    }

    /**
     * Builds the string to sign from host, version, request path and the parameter string from
     * ParamUtils.buildParamString, with no separator between host and version. It then upper-cases
     * SignUtils.digest of that string. The path must be the one appended to the URL, and any
     * parameter added after this call is not covered by the signature.
     */
    protected String sign(String url, Map<String, String> params) {
        String sortedParams = ParamUtils.buildParamString(params, true);
        String stringToSign = getApiHost()
                + ""
                + getApiVersion()
                + url + sortedParams;
        String signStr = SignUtils.digest(stringToSign);
        return signStr.toUpperCase();
    }

    public void fetchToken(final TokenCallback cb) {
        // Try get access token from local cache
        String existToken = this.tokenCache.getToken();
        if (existToken == null) {

            // No valid token exists, make a remote call
            try {
                String url = getApiHost()
                        + "/"
                        + getApiVersion() + "/token";

                Map<String, String> params = new HashMap<>();
                params.put("", "refresh");
                params.put("appid", this.appId);
                params.put("secret", this.appSecret);

                // GrantTokenCallback saves the new token to the cache before handing it to cb.
                this.http.send(url, params, new GrantTokenCallback(this, cb));
            } catch (Exception e) {
                e.printStackTrace();
                // Only failures while building or starting the send land here; later failures
                // arrive through the handler.
                cb.onError(e);
            }

        } else {
            cb.onToken(existToken);
        }
    }

    public void fetchPlatformToken(String appId, String appSecret, final PlatformTokenCallback cb) {
        String accessToken = this.tokenCache.getToken();
        // The check uses the client's own appId field, not the appId argument, so a cached token
        // is reused only while that field is non-empty.
        if (TextUtils.isEmpty(accessToken)
                || TextUtils.isEmpty(this.appId)) {

            // No valid token exists, make a remote call
            try {
                String url = getApiHost()
                        + "/"
                        + getApiVersion()
                        + "/token/platform";

                Map<String, String> params = new HashMap<>();
                params.put("platform_id", appId);
                params.put("n_key", appSecret);

                // Both credentials travel along so ThirdPartyGrantCallback can register the
                // platform and retry when the server reports it unknown.
                this.http.send(url, params, new ThirdPartyGrantCallback(this, cb, appId, appSecret));
            } catch (Exception e) {
                e.printStackTrace();
                cb.onError(e);
            }

        } else {
            // The app id issued with the platform token was stored in DownloadStatusReporter by
            // ThirdPartyGrantCallback and is paired again with the cached token.
            this.appId = DownloadStatusReporter.getInstance().getAppId();
            cb.onPlatformToken(accessToken, this.appId);
        }
    }

    protected void request(String apiUrl, ResponseCallback callback) {
        this.requestWithParams(apiUrl, new HashMap(), callback);
    }

    /**
     * The guest key decides whether the token comes from fetchToken or fetchPlatformToken. The
     * request callback later fills this same params map in place.
     */
    protected void requestWithParams(String apiUrl, Map<String, String> params, ResponseCallback callback) {
        if (TextUtils.isEmpty(SdkConfig.getGuestKey())) {
            this.fetchToken(new RefreshTokenRequest(this, params, apiUrl, callback));
        } else {
            this.fetchPlatformToken(SdkConfig.getGuestKey(), SdkConfig.getGuestSecret(), new PlatformRefreshRequest(this, params, apiUrl, callback));
        }
    }

    protected void requestWithBody(String apiUrl, Object body, ResponseCallback callback) {
        try {
            this.requestWithBodyParams(apiUrl, body, new HashMap(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void requestWithBodyParams(String apiUrl, Object body, Map<String, String> params, ResponseCallback callback) {
        try {
            String jsonBody = JsonSerializer.serialize(body);
            this.requestPlatform(apiUrl, jsonBody, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as requestWithParams, but the chosen callback sends the body with sendBody and
     * puts every parameter in the query string.
     */
    protected void requestPlatform(String apiUrl, String body, Map<String, String> params, ResponseCallback callback) {
        if (TextUtils.isEmpty(SdkConfig.getGuestKey())) {
            this.fetchToken(new GetTokenRequest(this, params, apiUrl, body, callback));
        } else {
            this.fetchPlatformToken(SdkConfig.getGuestKey(), SdkConfig.getGuestSecret(), new PlatformGetRequest(this, params, apiUrl, body, callback));
        }
    }

    /**
     * Reads access_token and expires_in from a nested data object and returns null when data is
     * absent or JSON null. It throws JSONException when either field is missing.
     */
    final AccessToken parseAccessToken(String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        JSONObject data;
        AccessToken accessToken;
        if (!jsonObject.isNull("data")) {
            data = jsonObject.getJSONObject("data");
            accessToken = new AccessToken();
            accessToken.setAccessToken(data.getString("access_token"));
            accessToken.setExpiresIn(data.getInt("expires_in"));
        } else {
            accessToken = null;
        }

        return accessToken;
    }

    /**
     * Same as parseAccessToken plus app_id and app_secret, all four required once data is present.
     */
    final ThirdPartyAccessToken parseThirdPartyToken(String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        JSONObject data;
        ThirdPartyAccessToken accessToken;
        if (!jsonObject.isNull("data")) {
            data = jsonObject.getJSONObject("data");
            accessToken = new ThirdPartyAccessToken();
            accessToken.setAccessToken(data.getString("access_token"));
            accessToken.setExpiresIn(data.getInt("expires_in"));
            accessToken.setAppId(data.getString("app_id"));
            accessToken.setAppSecret(data.getString("app_secret"));
        } else {
            accessToken = null;
        }
        return accessToken;
    }
}
