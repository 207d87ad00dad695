/*
 * Keeps the API access token and its expiry time, mirroring both into the DownloadStatusReporter
 * singleton, which getToken reads back on every call. A token counts as valid until one minute
 * before the lifetime the server gave.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.PreferenceUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;

/**
 * AccessToken cache.
 */
public final class AccessTokenCache {

    private String token;
    final BaseConfig config;
    private long expiresAt;

    public AccessTokenCache(BaseConfig config) {
        this.config = config;
    }

    public void saveToken(String token, int expireInMs) {
        this.token = token;

        /* expire_in is given in seconds; a lifetime of a week or more falls back to one day */
        StringBuilder sb = new StringBuilder();
        // Worked example: 7200 becomes 7,200,000 ms, which is under the 604,800,000 ms week limit,
        // so it is kept. 604800 reaches the limit and becomes 86,400,000 ms.
        sb.append(expireInMs * 1000 < 604800000 ? expireInMs * 1000 : 86400000);
        long plus = Long.valueOf(sb.toString());
        this.expiresAt = System.currentTimeMillis() + plus
                - 60000; // 提前一分钟过期

        DownloadStatusReporter.getInstance().setAccessToken(token);
        DownloadStatusReporter.getInstance().setTokenExpireTime(expiresAt);
    }

    public String getToken() {
        this.token = DownloadStatusReporter.getInstance().getAccessToken();
        this.expiresAt = DownloadStatusReporter.getInstance().getTokenExpireTime();
        // Null tells callers such as AuthClient.fetchToken to request a new token.
        return expiresAt < System.currentTimeMillis() ? null : token;
    }

    public void clearToken() {
        PreferenceUtils.clearPreferences(BQMM.getInstance().getApplicationContext(), "accessToken");
        this.token = null;
    }
}
