// Stand-in for the RongCloud IM SDK: a rich (picture and text) message body ("RC:ImgTextMsg").
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

    /**
     * This stub has no title, text or picture, unlike the SDK's RichContentMessage.
     */
    public RichContentMessage() {
        super("RC:ImgTextMsg");
    }
}
