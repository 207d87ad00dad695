package cn.galvorix.activity;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The main screen runs its tabs as child activities (LocalActivityManager), which the platform launches
 * after asking whether the intent is an SDK-sandbox one; Robolectric's package manager cannot answer that.
 * No app intent is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
    /**
     * Every intent is reported as a non-sandbox one, so the main screen's tab activities launch as
     * ordinary activities.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
