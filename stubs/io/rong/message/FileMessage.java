// Stand-in for the RongCloud IM SDK: a file message body ("RC:FileMsg") with the file's name.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {

    private String name;

    public FileMessage() {
        super("RC:FileMsg");
    }

    /**
     * Nothing in this stub sets name, so this always returns null. The SDK's FileMessage carries
     * the file's name.
     */
    public String getName() {
        return name;
    }
}
