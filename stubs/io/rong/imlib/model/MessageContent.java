// Stand-in for the RongCloud IM SDK: the base of every message body. Each kind names itself with
// its protocol object name ("RC:TxtMsg", ...), which Message.getObjectName reports.
package io.rong.imlib.model;

import java.io.Serializable;

public abstract class MessageContent implements Serializable {

    private final String objectName;

    /**
     * Here the object name is a constructor argument. The SDK reads it from each body's MessageTag
     * annotation.
     */
    protected MessageContent(String objectName) {
        this.objectName = objectName;
    }

    String objectName() {
        return objectName;
    }
}
