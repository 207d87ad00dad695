package com.ixdetec.bqmmplugin.rc.sop.api.client;

public class AppConfig extends BaseConfig {

    public AppConfig(String clientId, String clientKey, String clientSecret) {
        super(clientId, clientKey, clientSecret);
    }

    public AccessTokenCache getTokenCache() {
        return tokenCache;
    }

    public String getHost() {
        return host;
    }

    public String getAppId() {
        return appId;
    }
}
