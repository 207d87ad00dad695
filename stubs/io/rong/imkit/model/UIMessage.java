// Stand-in for the RongCloud IM SDK: a message as a list row shows it; its body can be replaced
// (a recalled message shows its recall notice) without touching the stored message.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {

    private final Message message;
    private MessageContent content;

    private UIMessage(Message message) {
        this.message = message;
        this.content = message.getContent();
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message getMessage() {
        return message;
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }
}
