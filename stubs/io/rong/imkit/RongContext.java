// Stand-in for the RongCloud IM SDK: IMKit's settings of the conversation screen (whether it
// shows the new-message and unread-message markers).
package io.rong.imkit;

public class RongContext {

    private static final RongContext INSTANCE = new RongContext();

    private boolean showNewMessageIcon;
    private boolean showUnreadMessageIcon;

    public static RongContext getInstance() {
        return INSTANCE;
    }

    public void showNewMessageIcon(boolean show) {
        showNewMessageIcon = show;
    }

    public void showUnreadMessageIcon(boolean show) {
        showUnreadMessageIcon = show;
    }
}
