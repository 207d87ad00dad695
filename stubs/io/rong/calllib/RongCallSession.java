// Stand-in for the RongCloud IM SDK: a call in progress (CallLib). The stand-in places no calls.
package io.rong.calllib;

public class RongCallSession {

    private long activeTime;

    /** When the call was connected, 0 while it is not. */
    public long getActiveTime() {
        return activeTime;
    }
}
