package com.ixdetec.bqmmplugin.rc.sop.api.client;

public abstract class BaseConfig {
    protected String appId;
    protected String appKey;
    protected String appSecret;
    protected String host;
    protected AccessTokenCache tokenCache;

    public BaseConfig(String appId, String appKey, String appSecret, String host) {
        this.tokenCache = new AccessTokenCache(this);

        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.host = host;
    }

    public BaseConfig(String appId, String appKey, String appSecret) {
        this(appId, appKey, appSecret, "");
    }
}
