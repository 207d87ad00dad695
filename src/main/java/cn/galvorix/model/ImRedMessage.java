/*
 * Holds one ImsMessage slot and one ImsGroupMessage slot. Both start null and are set separately,
 * so readers check each for null.
 */
package cn.galvorix.model;

public class ImRedMessage {
    private ImsMessage message;
    private ImsGroupMessage groupMessage;

    public ImsMessage getMessage() {
        return message;
    }

    public void setMessage(ImsMessage message) {
        this.message = message;
    }

    public ImsGroupMessage getGroupMessage() {
        return groupMessage;
    }

    public void setGroupMessage(ImsGroupMessage groupMessage) {
        this.groupMessage = groupMessage;
    }
}
