// Stand-in for the RongCloud IM SDK: a user's display data as the app's user provider gives it.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    private final String userId;
    private final String name;

    /**
     * This stub drops portraitUri. The SDK's UserInfo keeps it and returns it from getPortraitUri.
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
