package com.ixdetec.bqmmplugin.rc.sop.api.client;

/**
 * Receives a third-party platform's access token and the app id it was granted for, or the error.
 */
interface PlatformTokenCallback {
    void onPlatformToken(String accessToken, String appId);

    /**
     * Gets the error that kept the platform token from being returned.
     */
    void onError(Throwable e);
}
