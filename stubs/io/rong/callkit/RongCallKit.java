// Stand-in for the RongCloud IM SDK: CallKit's settings. It takes the app's group members provider
// for group calls, which the stand-in does not place, and drops it.
package io.rong.callkit;

import java.util.ArrayList;

public class RongCallKit {

    public interface OnGroupMembersResult {
        void onGotMemberList(ArrayList<String> members);
    }

    public interface GroupMembersProvider {
        /** The members' ids, or null when they come later through the result callback. */
        ArrayList<String> getMemberList(String groupId, OnGroupMembersResult result);
    }

    public static void setGroupMemberProvider(GroupMembersProvider provider) {
    }
}
