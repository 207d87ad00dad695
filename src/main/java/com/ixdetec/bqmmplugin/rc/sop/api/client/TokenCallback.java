package com.ixdetec.bqmmplugin.rc.sop.api.client;

/**
 * Receives the access token (from the cache or newly granted) or the error.
 */
interface TokenCallback {
    void onToken(String accessToken);

    /**
     * Gets the error when no access token could be returned.
     */
    void onError(Throwable e);
}
