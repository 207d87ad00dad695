// Stand-in for the RongCloud IM SDK: the body that takes a recalled message's place ("RC:RcNtf").
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RecallNotificationMessage extends MessageContent {

    /**
     * This stub carries none of the recall's details, such as who recalled the message or when.
     * The SDK's body does.
     */
    public RecallNotificationMessage() {
        super("RC:RcNtf");
    }
}
