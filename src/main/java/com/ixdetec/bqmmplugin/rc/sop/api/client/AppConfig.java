/*
 * Concrete BaseConfig exposing the host, version and shared token cache that AuthClient reads
 * through SdkConfig.getApiClient().
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

public class AppConfig extends BaseConfig {

    public AppConfig(String apiHost, String clientKey, String clientSecret) {
        super(apiHost, clientKey, clientSecret);
    }

    public AccessTokenCache getTokenCache() {
        return tokenCache;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getApiHost() {
        return apiHost;
    }
}
