// Stand-in for the RongCloud IM SDK: the call client (CallLib), a device/service stand-in with no
// call engine: there is never an active call.
package io.rong.calllib;

public class RongCallClient {

    private static final RongCallClient INSTANCE = new RongCallClient();

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /** The call in progress, null when there is none (always, here). */
    public RongCallSession getCallSession() {
        return null;
    }
}
