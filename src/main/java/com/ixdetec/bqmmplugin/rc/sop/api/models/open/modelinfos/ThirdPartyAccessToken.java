/*
 * Plain data holder for a token granted to a third-party platform, together with the app id and
 * secret it was issued for. Each of its fields has only a getter and a setter.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

/**
 * Access token granted to a third-party platform, with the app id and secret it was issued for.
 */
public class ThirdPartyAccessToken {
    private String accessToken;
    /**
     * Boxed Integer, so it is null when the lifetime was never set, and unboxing it then throws
     * NullPointerException.
     */
    private Integer expiresIn;
    /**
     * The app id that PlatformTokenCallback.onPlatformToken receives next to the token.
     */
    private String appId;
    /**
     * Kept and returned exactly as set, with no masking.
     */
    private String appSecret;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
