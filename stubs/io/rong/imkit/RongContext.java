// Stand-in for the RongCloud IM SDK: IMKit's settings of the conversation screen (whether it
// shows the new-message and unread-message markers); the stand-in's screen shows neither.
package io.rong.imkit;

public class RongContext {

    private static final RongContext INSTANCE = new RongContext();

    public static RongContext getInstance() {
        return INSTANCE;
    }

    public void showNewMessageIcon(boolean show) {
    }

    public void showUnreadMessageIcon(boolean show) {
    }
}
