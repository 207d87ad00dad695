/*
 * Holds the API host, credentials and version, and owns one AccessTokenCache per config. The
 * three-argument constructor delegates with a fixed version string.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

public abstract class BaseConfig {
    protected String apiHost;
    protected String appKey;
    protected String appSecret;
    protected String apiVersion;
    protected AccessTokenCache tokenCache;

    public BaseConfig(String apiHost, String appKey, String appSecret, String apiVersion) {
        // The cache only stores a reference to this config, so it does not read the fields that
        // are still unset here.
        this.tokenCache = new AccessTokenCache(this);

        this.apiHost = apiHost;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.apiVersion = apiVersion;
    }

    public BaseConfig(String apiHost, String appKey, String appSecret) {
        this(apiHost, appKey, appSecret, "");
    }
}
