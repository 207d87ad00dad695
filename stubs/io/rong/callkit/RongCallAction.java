// Stand-in for the RongCloud IM SDK: the actions the call screens (CallKit) are started with.
package io.rong.callkit;

public enum RongCallAction {
    ACTION_OUTGOING_CALL;

    public String getName() {
        return name();
    }
}
