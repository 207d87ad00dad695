package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

/**
 * Access token granted by the emoji service and its lifetime in seconds.
 */
public class AccessToken {
    private String accessToken;
    /**
     * Null when never set, so check it before unboxing.
     */
    private Integer expiresIn;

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
}
