// Stand-in for the RongCloud IM SDK: its push client. There is no push service here: registering
// is accepted and nothing is pushed.
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    public static void registerMiPush(Context context, String appId, String appKey) {
    }
}
